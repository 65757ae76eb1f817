/*
 * Shared base for the app's fragments: it ties each fragment to its hosting activity, opens other
 * fragments in a container view and manages one reusable progress dialog. onAttach must run before
 * the other helpers, because it fills in the activity, the callbacks and the fragment manager they
 * use. onStart then announces the fragment to the host through the registrar.
 */
package in.typecast.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import in.typecast.BlackHole.GlobalApp;
import in.typecast.e.EmptyCallback;
import in.typecast.e.FragmentCallback;

public abstract class BaseFragment extends Fragment{
    protected EmptyCallback hostListener = null;
    protected FragmentCallback registrar= null;
    protected FragmentManager fragmentManager = null;
    protected ProgressDialog progressDialog = null;
    protected AppCompatActivity activity = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement EmptyCallback and FragmentCallback and be an AppCompatActivity;
        // a failing cast is rethrown as a ClassCastException whose message starts with the
        // context's string form.
        try {
            this.hostListener = (EmptyCallback) context;
            this.registrar= (FragmentCallback) context;
            this.activity = (AppCompatActivity)context;
        } catch (ClassCastException exception) {
            throw new ClassCastException(context.toString() + exception.getMessage());
        }

        this.fragmentManager = getFragmentManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the host is told again each time the fragment restarts after
        // being stopped.
        this.registrar.onFragmentReady(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Only the listener and the activity are cleared here; registrar and fragmentManager keep
        // their references after detach.
        this.hostListener = null;
        this.activity = null;
    }

    public void showFragment(int containerView, Fragment fragment, String tag, boolean
                                                                                    replaceCurrent) {
        // pop an existing entry with this tag before showing it again
        if (GlobalApp.getInstance().hasBackStackEntry(fragmentManager, tag)) {
            fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // With replaceCurrent the container's content is swapped without a back-stack entry;
        // otherwise the fragment is layered on top and recorded under its tag, which is what lets
        // a later popBackStack close it.
        if (replaceCurrent) {
            transaction.replace(containerView, fragment, tag);
        } else {
            transaction.add(containerView, fragment, tag);
            transaction.addToBackStack(tag);
        }

        transaction.commit();
    }

    public void showProgress(String message) {
        if (progressDialog != null) {
            // A dialog already on screen keeps its old message; only a hidden one gets the new
            // text before it is shown again.
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(message);
            }
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(message);
            // New dialogs cannot be cancelled by the user, so callers must pair showProgress with
            // dismissProgress.
            progressDialog.setCancelable(false);

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public abstract boolean onBackPressed();
}
