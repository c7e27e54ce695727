package alralor;

import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for the permissions in its arguments; the activity gets the answer (request code 50001).
 */
public class PermissionFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getArguments() == null ? null : getArguments().getStringArray("permissions");
        if (savedInstanceState == null && permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions(requireActivity(), permissions, 50001);
        }
    }
}
