/*
 * Provider that builds a new SplitInstallInfoProvider on every get, casting the wrapped provider's
 * value to a Context.
 */
package splitinstall;

import android.content.Context;

import internal.Provider;

public final class SplitInstallInfoProviderFactory implements Provider {

  private final Provider context;

  public SplitInstallInfoProviderFactory(Provider context) {
    this.context = context;
  }

  @Override
  public Object get() {
    return new SplitInstallInfoProvider((Context) context.get());
  }

}
