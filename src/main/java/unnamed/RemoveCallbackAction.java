/*
 * Deferred action that, when invoked, removes its callback from the registry held as the record's
 * target and returns Unit.
 */
package unnamed;

public final class RemoveCallbackAction extends BaseFunction implements Invokable {
    public final ListenerRecord record;
    public final PermissionCallback callback;

    public RemoveCallbackAction(ListenerRecord record, PermissionCallback callback) {
        super(0);
        this.record = record;
        this.callback = callback;
    }

    @Override // unnamed.Invokable
    public final Object invoke() {
        ((CallbackRegistry) this.record.target).removeCallback(this.callback);
        return Unit.INSTANCE;
    }
}
