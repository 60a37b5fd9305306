/*
 * Stand-in for the runtime-permission helper library the app was built with (not served by any
 * registry): the members BaseActivity and its screens call, written from those callers.
 */
package permissions;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

/** An activity that lets PermissionManager ask through it and hands the answers back. */
public abstract class PermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionManager.getInstance().attach(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionManager.getInstance().attach(this);
    }

    @Override
    protected void onDestroy() {
        PermissionManager.getInstance().detach(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
