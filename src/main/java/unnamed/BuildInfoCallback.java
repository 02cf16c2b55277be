package unnamed;

public abstract class BuildInfoCallback<T> extends RequestCallback<T> {
}
