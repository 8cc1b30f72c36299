/*
 * Builds the dependency graph for IDaggerComponent. A Builder must receive a PreferenceModule
 * before build, and the component then hands out one shared PreferenceClass that the module
 * creates on first request.
 */
package valvirel.com.flibusta.Dagger;

import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import valvirel.com.flibusta.Activities.MainActivity;
import valvirel.com.flibusta.OtherClasses.PreferenceClass;

public final class DaggerIDaggerComponent implements IDaggerComponent {
  private Provider<PreferenceClass> providePreferenceClassProvider;

  private DaggerIDaggerComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // DoubleCheck caches the factory's result, so the first preferenceClass() call creates the
    // instance and every later call returns that same one.
    this.providePreferenceClassProvider =
        DoubleCheck.provider(
            PreferenceModule_ProvidePreferenceClassFactory.create(builder.preferenceModule));
  }

  @Override
  public void inject(MainActivity mainActivity) {
    // Runs a no-op injector, so this call fills no MainActivity fields.
    MembersInjectors.<MainActivity>noOp().injectMembers(mainActivity);
  }

  @Override
  public PreferenceClass preferenceClass() {
    return providePreferenceClassProvider.get();
  }

  public static final class Builder {
    private PreferenceModule preferenceModule;

    private Builder() {}

    public IDaggerComponent build() {
      // build fails fast with IllegalStateException when preferenceModule was never set, since the
      // provider needs a module instance.
      if (preferenceModule == null) {
        throw new IllegalStateException(
            PreferenceModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerIDaggerComponent(this);
    }

    public Builder preferenceModule(PreferenceModule preferenceModule) {
      this.preferenceModule = Preconditions.checkNotNull(preferenceModule);
      return this;
    }
  }
}
