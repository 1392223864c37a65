/*
 * Save dialog that lets the user rename a recorded file while keeping its extension, and reports
 * the resulting file to a listener. The constructor inflates the view, then posts a task that
 * fills the field with the current name minus its extension and shows the keyboard; show builds
 * and displays the dialog. OK runs changeName, which checks and renames through validateNewName.
 * Only when that accepts does it dismiss the dialog and call onSuccess with the file as it now is;
 * Cancel calls onCancel instead.
 */
package es.selradex.plugandsound;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import es.selradex.plugandsound.utils.Logger;
import es.selradex.plugandsound.utils.Utils;

import java.io.File;

public class ChangeAudioNameDialog {
    private final Activity context;

    private final View view;
    private final EditText etName;
    private final TextView tvTextError;

    /**
     * Replaced after a successful rename, so onSuccess receives the new path.
     */
    private File file;
    private AlertDialog dialog;
    private ChangeAudioNameListener listener;

    public ChangeAudioNameDialog(final Activity context, File file, ChangeAudioNameListener listener) {
        this.context = context;
        this.file = file;
        this.listener = listener;

        LayoutInflater inflater = context.getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_change_name, null);

        etName = view.findViewById(R.id.etName);
        tvTextError = view.findViewById(R.id.tvTextError);

        Logger.d("File: %s", file.getAbsolutePath());
        Logger.d("File: %s", file.getName());
        // Posted so the keyboard request and the text run after the field is attached.
        etName.post(new Runnable() {
            @Override
            public void run() {
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etName, InputMethodManager.SHOW_IMPLICIT);
                final String ext = getExtension(ChangeAudioNameDialog.this.file);
                // Only the extension at the end is cut: "clip.3gp" becomes "clip".
                final String fileName = ChangeAudioNameDialog.this.file.getName();
                final String name = fileName.substring(0, fileName.length() - ext.length());
                etName.setText(name);
                // The cursor goes to the end of the prefilled name.
                etName.setSelection(etName.getText().length());
            }
        });
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.alertDialog);
        builder.setView(view);
        builder.setTitle(R.string.action_save);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                changeName();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.onCancel(file);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel(file);
                }
            }
        });

        dialog = builder.create();
        dialog.show();
        // Replacing the positive button's listener after show keeps the dialog open when a name is
        // rejected. The listener set through the builder would dismiss it on every press.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeName();
            }
        });
    }

    /**
     * Acts only while the dialog is showing, so a call before show or after it closes does
     * nothing.
     */
    public void dimiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A rejected name leaves the dialog open with an error on the field, so the user can correct
     * it.
     */
    private void changeName() {
        boolean validate = validateNewName(String.valueOf(etName.getText()));
        Logger.d("changeName: %s - %s", validate, file.getAbsolutePath());
        if (validate) {
            dimiss();
            if (listener != null) {
                listener.onSuccess(file);
            }
        }
    }

    /**
     * Empty input shows an error and refills the field with the file name without its extension.
     * An unchanged path is accepted without touching the disk. An existing target shows an error.
     * Anything else renames the file.
     */
    private boolean validateNewName(String name) {
        Logger.d("validateNewName: %s", TextUtils.isEmpty(name));

        if (TextUtils.isEmpty(name)) {
            etName.setError(Utils.getResourceString(R.string.dialog_save_name_error_empty));
            etName.setText(file.getName().substring(0, file.getName().length() - getExtension(file).length()));
            etName.requestFocus();
            return false;
        } else {
            // Rename the file
            String newPath = file.getParent() + File.separator + name + getExtension(file);
            Logger.d("newPath: %s", newPath);
            File newFile = new File(newPath);
            // Matching absolute paths means the user kept the current name.
            if (newFile.getAbsolutePath().equals(file.getAbsolutePath())) {
                Logger.d("validateNewName: equals: %s", newFile.getAbsolutePath());

                return true;
            } else if (newFile.exists()) {
                Logger.d("validateNewName: exists: %s", newFile.getAbsolutePath());
                etName.setError(Utils.getResourceString(R.string.dialog_save_name_error_exists));
                etName.requestFocus();
                return false;
            }

            boolean renameSuccess = file.renameTo(newFile);
            Logger.d("validateNewName: rename: %s - %s", renameSuccess, newFile.getAbsolutePath());
            Logger.d("validateNewName: rename: %s - %s", renameSuccess, file.getAbsolutePath());
            // The new file is adopted only when renameTo succeeded; otherwise the listener gets the
            // file under its old name.
            if (renameSuccess) {
                file = newFile;
            }

            return true;
        }
    }

    /**
     * Returns the text from the last dot to the end, dot included, or nothing when there is no
     * dot. So clip.3gp gives .3gp, a.b.3gp gives .3gp, and clip gives no extension.
     */
    private String getExtension(File file) {
        String ext = "";
        String nameFile = file.getName();
        int indexPoint = nameFile.lastIndexOf(".");
        if (indexPoint != -1 && nameFile.contains(".")) {
            ext = nameFile.substring(indexPoint, nameFile.length());
        }

        return ext;
    }

    /**
     * Result callback: onSuccess gets the file after any rename, and onCancel gets the file as it
     * stands.
     */
    public interface ChangeAudioNameListener {
        void onSuccess(File file);

        void onCancel(File file);
    }
}
