package unnamed;

public interface ContinuationCallback {
    k5 createCoroutine(Object receiver, Object completion);
}
