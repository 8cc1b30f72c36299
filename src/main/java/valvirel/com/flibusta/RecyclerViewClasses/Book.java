/*
 * Data holder for one list item, where type tells which kind of row it is. The three-argument
 * constructor sets only type and the author fields, leaving title, links, format and description
 * null.
 */
package valvirel.com.flibusta.RecyclerViewClasses;

public class Book {
    String title, bookLink, authorLink, format, description, author;
    int type;

    public Book(int type, String author, String authorLink) {
        this.type = type;
        this.author = author;
        this.authorLink = authorLink;
    }

    public Book(int type, String title, String author, String bookLink, String authorLink, String format, String description) {
        this.type = type;
        this.title = title;
        this.author = author;
        this.bookLink = bookLink;
        this.authorLink = authorLink;
        this.format = format;
        this.description = description;
    }

}
