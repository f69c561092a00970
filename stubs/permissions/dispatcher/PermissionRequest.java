package permissions.dispatcher;

/**
 * Stand-in for PermissionsDispatcher's request handed to a rationale: proceed asks again, cancel
 * gives up.
 */
public interface PermissionRequest {
    void proceed();

    void cancel();
}
