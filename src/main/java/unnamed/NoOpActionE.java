/*
 * Two shared do-nothing functions, FIRST and SECOND, that return Unit when invoked. Any kind
 * besides 0 and 1 throws NullPointerException instead.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NoOpActionE extends Lambda implements Function0 {

  public final int kind;
  public static final NoOpActionE FIRST = new NoOpActionE(0);
  public static final NoOpActionE SECOND = new NoOpActionE(1);

  public NoOpActionE(int i) {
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
    throw null;
  }
}
