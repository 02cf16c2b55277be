package unnamed;

public abstract class ApiCallback<T> extends RequestCallback<T> {
}
