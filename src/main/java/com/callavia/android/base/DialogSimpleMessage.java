/*
 * Message dialog with an optional title, an HTML message and up to three buttons, configured
 * either through the static create overloads or through the Builder. Both write the texts and
 * listeners straight into the fragment's fields, then show it with the tag "dialog" only if the
 * FragmentManager isn't destroyed. onCreateView reads those fields to decide which views appear.
 * Each button click runs its optional listener and then dismisses, and onDismiss forwards to the
 * dismiss listener.
 */
package com.callavia.android.base;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.databinding.DialogSimpleMessageBinding;

public class DialogSimpleMessage extends DialogFragment {
    private String title;
    private String message;
    private String yesMessage;
    private String noMessage;
    private String neutralMessage;
    private YesListener yesListener;
    private NoListener noListener;
    private NeutralListener neutralListener;
    private DismissListener dismissListener;
    /**
     * Applied in onCreateView through setCancelable; it defaults to true, so back presses and
     * outside taps close the dialog unless the Builder turns this off.
     */
    private boolean cancellable = true;

    private DialogSimpleMessageBinding binding;

    /**
     * The shorter overloads fill the missing arguments with null, which hides the No button and
     * leaves the Yes button with the layout's own label.
     */
    public static void create(String title, String message, String yesMessage, String noMessage, YesListener yesListener, NoListener noListener, FragmentManager fm) {
        DialogSimpleMessage dialog = new DialogSimpleMessage();
        dialog.title = title;
        dialog.message = message;
        dialog.yesMessage = yesMessage;
        dialog.noMessage = noMessage;
        dialog.yesListener = yesListener;
        dialog.noListener = noListener;

        if (!fm.isDestroyed()) {
            try {
                // Exceptions from show are printed and swallowed, so the caller gets no sign that
                // a show failed.
                dialog.show(fm, "dialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void create(String title, String message, YesListener yesListener, FragmentManager fm) {
        DialogSimpleMessage.create(title, message, null, null, yesListener, null, fm);
    }

    /**
     * A null title hides the header, giving a bare message with a single Yes button.
     */
    public static void create(String message, FragmentManager fm) {
        DialogSimpleMessage.create(null, message, fm);
    }

    public static void create(String title, String message, FragmentManager fm) {
        DialogSimpleMessage.create(title, message, null, null, null, null, fm);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The transparent window background lets the inflated layout's own background form the
        // dialog's visible shape, and the default title bar is removed because the layout has its
        // own header.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancellable);

        binding = DialogSimpleMessageBinding.inflate(inflater, container, false);
        CustomizationConfig.INSTANCE.setSelectedColors(binding.bYes);
        CustomizationConfig.INSTANCE.setUnselectedColors(binding.bNo);
        CustomizationConfig.INSTANCE.setUnselectedColors(binding.bNeutral);

        // Only a null title hides the header; an empty string still shows it, empty.
        if (title == null)
            binding.tvHeader.setVisibility(View.GONE);
        else {
            binding.tvHeader.setVisibility(View.VISIBLE);
            binding.tvHeader.setText(title);
        }
        // The message is parsed as HTML, so markup such as <b> renders as styling; a null message
        // becomes empty text.
        binding.tvMessage.setText(message == null ? "" : Html.fromHtml(message));
        if (yesMessage != null) {
            binding.bYes.setText(yesMessage);
        }
        // The Yes button is always visible, even when no listener or text was supplied, and it
        // dismisses in every case.
        binding.bYes.setOnClickListener(v -> {
            if (yesListener != null) {
                yesListener.onYes();
            }
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The No button appears only when it has text, so a No listener set without text can never
        // run.
        if (noMessage == null) {
            binding.bNo.setVisibility(View.GONE);
        } else {
            binding.bNo.setVisibility(View.VISIBLE);
            binding.bNo.setText(noMessage);
            binding.bNo.setOnClickListener(v ->
            {
                if (noListener != null) noListener.onNo();
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        // The neutral button follows the same rule, and only the Builder can give it text.
        if (neutralMessage == null) {
            binding.bNeutral.setVisibility(View.GONE);
        } else {
            binding.bNeutral.setVisibility(View.VISIBLE);
            binding.bNeutral.setText(neutralMessage);
            binding.bNeutral.setOnClickListener(v ->
            {
                if (neutralListener != null) neutralListener.onNeutral();
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        return binding.getRoot();
    }

    public static class Builder {
        /**
         * The dialog is created along with the Builder, and each setter writes into this same
         * instance, so show displays exactly what was set.
         */
        private DialogSimpleMessage dialog = new DialogSimpleMessage();

        public Builder setTitle(String title) {
            this.dialog.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.dialog.message = message;
            return this;
        }

        public Builder setYesMessage(String yesMessage) {
            this.dialog.yesMessage = yesMessage;
            return this;
        }

        public Builder setNoMessage(String noMessage) {
            this.dialog.noMessage = noMessage;
            return this;
        }

        public Builder setNeutralMessage(String neutralMessage) {
            this.dialog.neutralMessage = neutralMessage;
            return this;
        }

        public Builder setYesListener(YesListener listener) {
            this.dialog.yesListener = listener;
            return this;
        }

        public Builder setNoListener(NoListener listener) {
            this.dialog.noListener = listener;
            return this;
        }

        public Builder setNeutralListener(NeutralListener listener) {
            this.dialog.neutralListener = listener;
            return this;
        }

        public Builder setDismissListener(DismissListener listener) {
            this.dialog.dismissListener = listener;
            return this;
        }

        public Builder setCancellable(boolean cancellable) {
            this.dialog.cancellable = cancellable;
            return this;
        }

        public void show(FragmentManager fm) {

            if (!fm.isDestroyed()) {
                try {
                    this.dialog.show(fm, "dialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface YesListener {
        void onYes();
    }

    public interface NoListener {
        void onNo();
    }

    public interface NeutralListener {
        void onNeutral();
    }

    public interface DismissListener {
        void onDismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal, whether from a button or a cancel, before the fragment's own
        // handling.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.onDismiss(dialog);
    }

}
