/*
 * Runs on the UI thread for one reply message. If the message says the record is already present,
 * it shows a short toast. Any other message sends the verification email with the listener's email
 * and the trimmed policy number field.
 */
package jubilee.life.com.login;

import android.widget.Toast;

class ShowMessageRunnable implements Runnable {
    final EmailCheckListener listener;
    final String message;

    ShowMessageRunnable(EmailCheckListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        if (message.equalsIgnoreCase("Record is already present")) {
            Toast.makeText(listener.fragment.requireActivity(), "You are already registered.", Toast.LENGTH_SHORT).show();
        } else {
            listener.fragment.sendVerificationEmail(listener.email, listener.fragment.policyNumberEditText.getText().toString().trim());
        }
    }
}
