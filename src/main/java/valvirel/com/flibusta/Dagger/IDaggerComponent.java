/*
 * Declares the dependency graph: a singleton PreferenceClass supplied by PreferenceModule, and an
 * injection entry point for MainActivity.
 */
package valvirel.com.flibusta.Dagger;

import dagger.Component;

import javax.inject.Singleton;

import valvirel.com.flibusta.Activities.MainActivity;
import valvirel.com.flibusta.OtherClasses.PreferenceClass;

@Singleton
@Component(modules = PreferenceModule.class)
public interface IDaggerComponent {
    PreferenceClass preferenceClass();
    void inject(MainActivity mainActivity);
}
