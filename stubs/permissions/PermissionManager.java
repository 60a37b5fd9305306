/*
 * Stand-in for the runtime-permission helper library the app was built with (not served by any
 * registry): the members BaseActivity and its screens call, written from those callers.
 */
package permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.List;

/** Asks the current PermissionActivity for permissions and reports the answer to one listener. */
public final class PermissionManager {

    /** Told why a permission is needed (then continues through the token), and of the outcome. */
    public interface ResultListener {
        void onRationale(PermissionToken token, String... permissions);

        void onResult(PermissionResponse response);
    }

    /** Continues a request that was paused to show the rationale. */
    public interface PermissionToken {
        void continueRequest();
    }

    /** The permissions granted and denied by one request. */
    public static final class PermissionResponse {
        private final List<String> granted;
        private final List<String> denied;

        PermissionResponse(List<String> granted, List<String> denied) {
            this.granted = granted;
            this.denied = denied;
        }

        public boolean isGranted() {
            return denied.isEmpty();
        }

        public List<String> getGranted() {
            return granted;
        }

        public List<String> getDenied() {
            return denied;
        }
    }

    static final int REQUEST_CODE = 4200;
    private static final PermissionManager INSTANCE = new PermissionManager();

    private Activity activity;
    private ResultListener pending;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    void attach(Activity activity) {
        this.activity = activity;
    }

    void detach(Activity activity) {
        if (this.activity == activity) this.activity = null;
    }

    public void requestPermissions(ResultListener listener, String... permissions) {
        final Activity host = activity;
        if (host == null) return;
        final List<String> missing = new ArrayList<>();
        boolean rationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(host, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(host, permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onResult(new PermissionResponse(java.util.Arrays.asList(permissions), new ArrayList<String>()));
            return;
        }
        pending = listener;
        final String[] asked = missing.toArray(new String[0]);
        PermissionToken token = () -> ActivityCompat.requestPermissions(host, asked, REQUEST_CODE);
        if (rationale) listener.onRationale(token, asked);
        else token.continueRequest();
    }

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) return;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            boolean ok = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            (ok ? granted : denied).add(permissions[i]);
        }
        ResultListener listener = pending;
        pending = null;
        listener.onResult(new PermissionResponse(granted, denied));
    }
}
