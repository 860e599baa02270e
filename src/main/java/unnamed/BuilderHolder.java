/*
 * Wraps a ComponentBuilder as a StateRegistry.Holder; the constructor accepts only the Default
 * builder.
 */
package unnamed;

public final class BuilderHolder implements StateRegistry.Holder {
   public final ComponentBuilder builder;

   public BuilderHolder(ComponentBuilder.Default defaultBuilder) {
      this.builder = defaultBuilder;
   }
}
