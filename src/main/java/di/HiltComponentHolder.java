package di;

/**
 * What a Hilt entry point's generatedComponent() gives here: the holder of the one singleton
 * component, which the Application creates. Each entry-point interface that a Hilt_ base casts to
 * is implemented by this holder.
 */
public class HiltComponentHolder {
  public final AppSingletonComponent singletonComponent;

  public HiltComponentHolder(AppSingletonComponent singletonComponent) {
    this.singletonComponent = singletonComponent;
  }
}
