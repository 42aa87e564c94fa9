/*
 * Returns, on each invoke call, the SerialDescriptor of one of five kotlinx.serialization JSON
 * element serializers. The serializer is chosen by the kind fixed at construction. The five shared
 * static instances cover kinds 0 through 4, so callers can pass one of them wherever a no-argument
 * function yielding a descriptor is expected.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlinx.serialization.json.JsonArraySerializer;
import kotlinx.serialization.json.JsonLiteralSerializer;
import kotlinx.serialization.json.JsonNullSerializer;
import kotlinx.serialization.json.JsonObjectSerializer;
import kotlinx.serialization.json.JsonPrimitiveSerializer;

public final class ConstantProvider extends Lambda implements Function0 {

  // Selects which serializer descriptor is returned.
  public final int kind;
  /**
   * Kind 0 returns the JsonPrimitive descriptor, 1 JsonNull, 2 JsonLiteral, 3 JsonObject and 4
   * JsonArray, matching the switch in invoke.
   */
  public static final ConstantProvider FIRST = new ConstantProvider(0);
  public static final ConstantProvider SECOND = new ConstantProvider(1);
  public static final ConstantProvider THIRD = new ConstantProvider(2);
  public static final ConstantProvider FOURTH = new ConstantProvider(3);
  public static final ConstantProvider FIFTH = new ConstantProvider(4);

  public ConstantProvider(int i) {
    // Arity 0 tells the Kotlin Lambda base that invoke takes no arguments.
    super(0);
    this.kind = i;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        JsonPrimitiveSerializer jsonPrimitiveSerializer = JsonPrimitiveSerializer.INSTANCE;
        return jsonPrimitiveSerializer.getDescriptor();
      case 1:
        JsonNullSerializer jsonNullSerializer = JsonNullSerializer.INSTANCE;
        return jsonNullSerializer.getDescriptor();
      case 2:
        JsonLiteralSerializer jsonLiteralSerializer = JsonLiteralSerializer.INSTANCE;
        return jsonLiteralSerializer.getDescriptor();
      case 3:
        JsonObjectSerializer jsonObjectSerializer = JsonObjectSerializer.INSTANCE;
        return jsonObjectSerializer.getDescriptor();
      case 4:
        JsonArraySerializer jsonArraySerializer = JsonArraySerializer.INSTANCE;
        return jsonArraySerializer.getDescriptor();
      // A kind outside 0 to 4 can only come from the public constructor, and it throws
      // NullPointerException here because that is what throw null does.
      default:
        throw null;
    }
  }
}
