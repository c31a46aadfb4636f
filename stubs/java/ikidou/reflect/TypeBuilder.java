// Stand-in for ikidou's TypeBuilder (not served by Maven Central): builds generic Types for Gson; only the members the SDK calls.
package ikidou.reflect;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** newInstance(List.class).beginSubType(X.class).endSubType().build() gives List<X>. */
public class TypeBuilder {
  private final Class<?> raw;
  private final TypeBuilder parent;
  private final List<Type> args = new ArrayList<>();

  private TypeBuilder(Class<?> raw, TypeBuilder parent) {
    this.raw = raw;
    this.parent = parent;
  }

  public static TypeBuilder newInstance(Class<?> raw) {
    return new TypeBuilder(raw, null);
  }

  public TypeBuilder addTypeParam(Type type) {
    args.add(type);
    return this;
  }

  public TypeBuilder beginSubType(Class<?> raw) {
    return new TypeBuilder(raw, this);
  }

  public TypeBuilder endSubType() {
    parent.args.add(type());
    return parent;
  }

  public Type build() {
    return type();
  }

  private Type type() {
    return args.isEmpty() ? raw : TypeToken.getParameterized(raw, args.toArray(new Type[0])).getType();
  }
}
