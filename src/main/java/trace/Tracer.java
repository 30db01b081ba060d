/*
 * Creates span builders and span contexts. The shared instance is a no-op tracer that hands span
 * creation to SpanBuilder's companion.
 */
package trace;

import common.SpanContext;
import util.Checks;

public abstract class Tracer {
   private static final Tracer.NoopTracer noopTracer = new Tracer.NoopTracer();

   static Tracer getInstance() {
      return noopTracer;
   }

   public final SpanBuilder spanBuilder(String spanName) {
      // The parent span is whichever one SpanUtils reports as current when this is called.
      return this.newSpanBuilder(spanName, SpanUtils.current());
   }

   public final SpanContext getSpanContext(Span span) {
      // A null span fails the check before conversion.
      return SpanUtils.toSpanContext((Span) Checks.checkNotNull(span, "span"), false);
   }

   protected Tracer() {
   }

   public abstract SpanBuilder newSpanBuilder(String spanName, Span parent);

   private static final class NoopTracer extends Tracer {
      @Override
      public SpanBuilder newSpanBuilder(String spanName, Span parent) {
         return SpanBuilder.Companion.newSpanBuilder(spanName, parent);
      }
   }
}
