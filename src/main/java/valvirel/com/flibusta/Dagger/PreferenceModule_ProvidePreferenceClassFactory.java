package valvirel.com.flibusta.Dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import valvirel.com.flibusta.OtherClasses.PreferenceClass;

/**
 * Factory that asks the module for a new PreferenceClass on every get(); the component wraps it
 * in DoubleCheck, so only the first one is kept.
 */
public final class PreferenceModule_ProvidePreferenceClassFactory implements Factory<PreferenceClass> {
  private final PreferenceModule module;

  public PreferenceModule_ProvidePreferenceClassFactory(PreferenceModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PreferenceClass get() {
    return Preconditions.checkNotNull(
        module.providePreferenceClass(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PreferenceClass> create(PreferenceModule module) {
    return new PreferenceModule_ProvidePreferenceClassFactory(module);
  }
}
