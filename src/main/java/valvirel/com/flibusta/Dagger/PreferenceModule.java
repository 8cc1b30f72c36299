/*
 * Supplies PreferenceClass objects built from the Context given to the constructor; the singleton
 * scope makes the component reuse one instance.
 */
package valvirel.com.flibusta.Dagger;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import valvirel.com.flibusta.OtherClasses.PreferenceClass;

@Module
public class PreferenceModule {

    private Context context;

    public PreferenceModule(Context context){
        this.context = context;
    }

    @Provides @Singleton PreferenceClass providePreferenceClass(){
        return new PreferenceClass(context);
    }
}
