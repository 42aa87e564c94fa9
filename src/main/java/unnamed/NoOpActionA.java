/*
 * Provides three shared no-argument functions that do nothing and return Unit. Kinds 0, 1 and 2
 * behave the same, and any other kind, reachable only through the public constructor, throws
 * NullPointerException.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NoOpActionA extends Lambda implements Function0 {

  public final int kind;
  public static final NoOpActionA FIRST = new NoOpActionA(0);
  public static final NoOpActionA SECOND = new NoOpActionA(1);
  public static final NoOpActionA THIRD = new NoOpActionA(2);

  public NoOpActionA(int i) {
    super(0);
    this.kind = i;
  }

  @Override
  public final Object invoke() {
    int i = this.kind;
    if (i == 0) {
      return Unit.INSTANCE;
    }
    if (i == 1) {
      return Unit.INSTANCE;
    }
    if (i == 2) {
      return Unit.INSTANCE;
    }
    throw null;
  }
}
