/*
 * Builds the app-wide Dagger component at startup from a PreferenceModule given this application,
 * and registers a Support object for activity lifecycle callbacks; the static component(Context)
 * reaches it through any Context's application context, which must be this class.
 */
package valvirel.com.flibusta;

import android.app.Application;
import android.content.Context;

import valvirel.com.flibusta.Dagger.DaggerIDaggerComponent;
import valvirel.com.flibusta.Dagger.IDaggerComponent;
import valvirel.com.flibusta.Dagger.PreferenceModule;
import valvirel.com.flibusta.OtherClasses.Support;

public class FlibustaApplication extends Application {

    IDaggerComponent component;

    public static IDaggerComponent component(Context context){

        return ((FlibustaApplication) context.getApplicationContext()).component;

    }

    @Override
    public void onCreate() {
        super.onCreate();

        component = DaggerIDaggerComponent.builder()
                .preferenceModule(new PreferenceModule(this))
                .build();
        registerActivityLifecycleCallbacks(new Support());
    }
}
