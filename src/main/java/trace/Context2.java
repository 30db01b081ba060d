/*
 * Holds an immutable list of context entries, capped at 32. A Builder starts from a parent context
 * and either returns that parent or wraps its own entry list.
 */
package trace;

import util.Checks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Context2 {
   public static Builder builder() {
      return new Builder(Context2.Builder.EMPTY);
   }

   private static Context2 fromList(List entries) {
      // More than 32 entries fails the argument check.
      Checks.checkArgument(entries.size() <= 32, "Invalid size");
      return new ArrayContext(Collections.unmodifiableList(entries));
   }

   public abstract List getEntries();

   Context2() {
   }

   public static final class Builder {
      private static final Context2 EMPTY = Context2.fromList(Collections.emptyList());
      private final Context2 parent;
      private ArrayList entries;

      public final Context2 builder() {
         ArrayList current = this.entries;
         // With no entries of its own, the builder returns its parent unchanged instead of
         // building a new context.
         return (Context2)(current == null ? this.parent : Context2.fromList(current));
      }

      private Builder(Context2 parent) {
         Checks.checkNotNull(parent, "parent");
         this.parent = parent;
         this.entries = null;
      }
   }
}
