/*
 * Shows a bottom sheet where the user edits a search query, sort field, sort order and a from/to
 * date range, then hands all five back through SearchFilterListener. show() packs the starting
 * values into the arguments, and onCreateView copies them into fields, highlights the current
 * choices and wires click handlers that change those fields. The date rows open a DatePickerDialog
 * seeded from the current month/day/year text. The search button reports the values and dismisses
 * the sheet.
 */
package com.callavia.android.mainactivity.fragment;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.callavia.android.R;
import com.callavia.android.config.AppConfig;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.databinding.DialogSearchFiltersBinding;

import java.util.Calendar;
import java.util.Locale;

public class DialogSearchFilters extends BottomSheetDialogFragment {
    /**
     * Keys for the arguments Bundle, written by show() and read back in onCreateView.
     */
    private static final String QUERY = "query";
    private static final String SORT_BY = "sort_by";
    private static final String ORDER = "order";
    private static final String DATE_FROM = "date_from";
    private static final String DATE_TO = "date_to";
    /**
     * Set in onCreateView before setSortBy or setOrder run, because both write to its views.
     */
    private DialogSearchFiltersBinding binding;
    /**
     * Set only by show(); the search button calls it.
     */
    private SearchFilterListener listener;

    /**
     * Working selection: starts from the arguments, is changed by the click handlers and is read
     * when the search button is tapped.
     */
    private String query;
    private SearchFragment.SortBy sortBy;
    private SearchFragment.Order order;
    /**
     * Month/day/year text or empty. The date handlers call isEmpty() on these, so callers pass an
     * empty string rather than null when no date is set.
     */
    private String dateFrom;
    private String dateTo;

    /**
     * The values go in the arguments Bundle, so a dialog rebuilt by the system shows them; the
     * listener lives only in a plain field and is not restored.
     */
    public static void show(FragmentManager fm, String query, SearchFragment.SortBy sortBy, SearchFragment.Order order, String dateFrom, String dateTo, SearchFilterListener listener) {
        DialogSearchFilters dialog = new DialogSearchFilters();
        // The style is set before show() so it applies when the dialog window is built.
        dialog.setStyle(BottomSheetDialogFragment.STYLE_NO_TITLE, R.style.AppBottomSheetDialogTheme);
        final Bundle args = new Bundle();
        args.putString(QUERY, query);
        args.putSerializable(SORT_BY, sortBy);
        args.putSerializable(ORDER, order);
        args.putString(DATE_FROM, dateFrom);
        args.putString(DATE_TO, dateTo);
        dialog.setArguments(args);
        dialog.listener = listener;
        dialog.show(fm, "dialog");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated first, because setSortBy and setOrder below write to the binding's views.
        binding = DialogSearchFiltersBinding.inflate(inflater, container, false);
        query = requireArguments().getString(QUERY);
        sortBy = (SearchFragment.SortBy) requireArguments().getSerializable(SORT_BY);
        order = (SearchFragment.Order) requireArguments().getSerializable(ORDER);
        dateFrom = requireArguments().getString(DATE_FROM);
        dateTo = requireArguments().getString(DATE_TO);
        binding.etQuery.setText(query);
        binding.tvFrom.setText(dateFrom);
        binding.tvTo.setText(dateTo);

        // Both values must be non-null, since switching on a null enum throws
        // NullPointerException.
        setSortBy(sortBy);
        setOrder(order);

        binding.tvRelevance.setOnClickListener(view -> {
            setSortBy(SearchFragment.SortBy.RELEVANCE);
        });

        binding.tvTitle.setOnClickListener(view -> {
            setSortBy(SearchFragment.SortBy.TITLE);
        });

        binding.tvStartTime.setOnClickListener(view -> {
            setSortBy(SearchFragment.SortBy.START_TIME);
        });

        binding.tvAscending.setOnClickListener(view -> {
            setOrder(SearchFragment.Order.ASC);
        });

        binding.tvDescending.setOnClickListener(view -> {
            setOrder(SearchFragment.Order.DESC);
        });

        binding.tvFrom.setOnClickListener(view -> {
            Calendar currentDate = Calendar.getInstance();
            int year = currentDate.get(Calendar.YEAR);
            // Month is kept 1-based here, like the stored date text
            int month = currentDate.get(Calendar.MONTH) + 1;
            int day = currentDate.get(Calendar.DAY_OF_MONTH);

            // The text splits on "/" into month, day and year parts. For example, month text 3
            // stays 3 here and is passed to the picker as 2. With no stored date, the picker opens
            // on today.
            if (!dateFrom.isEmpty()) {
                try {
                    String[] dateParts = dateFrom.split("/");
                    month = Integer.parseInt(dateParts[0]);
                    day = Integer.parseInt(dateParts[1]);
                    year = Integer.parseInt(dateParts[2]);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            // DatePickerDialog counts months from zero, so the month is passed as month - 1.
            DatePickerDialog dialog = new DatePickerDialog(requireContext(), (datePicker, year1, month1, dayOfMonth) -> {
                // The picker's zero-based month is stored as month1 + 1. Month and day are
                // zero-padded to two digits and the year is not padded, so picker month 0, day 5
                // becomes "01/05/" followed by the year.
                dateFrom = String.format(Locale.getDefault(), "%02d/%02d/%d", month1 + 1, dayOfMonth, year1);
                binding.tvFrom.setText(dateFrom);
            }, year, month - 1, day);

            dialog.show();
        });

        // Same flow as the from date, but it reads and writes dateTo; nothing here compares it
        // with dateFrom.
        binding.tvTo.setOnClickListener(view -> {
            Calendar currentDate = Calendar.getInstance();
            int year = currentDate.get(Calendar.YEAR);
            // Month is kept 1-based here, like the stored date text
            int month = currentDate.get(Calendar.MONTH) + 1;
            int day = currentDate.get(Calendar.DAY_OF_MONTH);

            if (!dateTo.isEmpty()) {
                try {
                    String[] dateParts = dateTo.split("/");
                    month = Integer.parseInt(dateParts[0]);
                    day = Integer.parseInt(dateParts[1]);
                    year = Integer.parseInt(dateParts[2]);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            DatePickerDialog dialog = new DatePickerDialog(requireContext(), (datePicker, year1, month1, dayOfMonth) -> {
                dateTo = String.format(Locale.getDefault(), "%02d/%02d/%d", month1 + 1, dayOfMonth, year1);
                binding.tvTo.setText(dateTo);
            }, year, month - 1, day);

            dialog.show();
        });

        // Applies the configured selected-state colors to the search button.
        CustomizationConfig.INSTANCE.setSelectedColors(binding.bSearch);
        binding.bSearch.setOnClickListener(view -> {
            // The query comes from the text box at submit time, so typed edits count; the sort,
            // order and dates come from the fields the handlers keep.
            listener.onFiltersSelected(binding.etQuery.getText().toString(), sortBy, order, dateFrom, dateTo);
            dismiss();
        });

        return binding.getRoot();
    }

    /**
     * Stores the choice, then shows it in the accent color and bold while the other two options go
     * black and normal. Each case sets all three views, so the previous highlight is always
     * cleared.
     */
    private void setSortBy(SearchFragment.SortBy sortBy) {
        this.sortBy = sortBy;
        switch (sortBy) {
            case RELEVANCE:
                binding.tvRelevance.setTextColor(AppConfig.INSTANCE.getDefaultAccentTextColor());
                binding.tvRelevance.setTypeface(null, Typeface.BOLD);

                binding.tvTitle.setTextColor(Color.BLACK);
                binding.tvTitle.setTypeface(null, Typeface.NORMAL);

                binding.tvStartTime.setTextColor(Color.BLACK);
                binding.tvStartTime.setTypeface(null, Typeface.NORMAL);
                break;
            case TITLE:
                binding.tvTitle.setTextColor(AppConfig.INSTANCE.getDefaultAccentTextColor());
                binding.tvTitle.setTypeface(null, Typeface.BOLD);

                binding.tvRelevance.setTextColor(Color.BLACK);
                binding.tvRelevance.setTypeface(null, Typeface.NORMAL);

                binding.tvStartTime.setTextColor(Color.BLACK);
                binding.tvStartTime.setTypeface(null, Typeface.NORMAL);
                break;
            case START_TIME:
                binding.tvStartTime.setTextColor(AppConfig.INSTANCE.getDefaultAccentTextColor());
                binding.tvStartTime.setTypeface(null, Typeface.BOLD);

                binding.tvTitle.setTextColor(Color.BLACK);
                binding.tvTitle.setTypeface(null, Typeface.NORMAL);

                binding.tvRelevance.setTextColor(Color.BLACK);
                binding.tvRelevance.setTypeface(null, Typeface.NORMAL);
                break;
        }
    }

    /**
     * Same pattern as setSortBy for the two order options: the chosen one is accented and bold,
     * the other is black and normal.
     */
    private void setOrder(SearchFragment.Order order) {
        this.order = order;
        switch (order) {
            case ASC:
                binding.tvAscending.setTextColor(AppConfig.INSTANCE.getDefaultAccentTextColor());
                binding.tvAscending.setTypeface(null, Typeface.BOLD);

                binding.tvDescending.setTextColor(Color.BLACK);
                binding.tvDescending.setTypeface(null, Typeface.NORMAL);
                break;
            case DESC:
                binding.tvDescending.setTextColor(AppConfig.INSTANCE.getDefaultAccentTextColor());
                binding.tvDescending.setTypeface(null, Typeface.BOLD);

                binding.tvAscending.setTextColor(Color.BLACK);
                binding.tvAscending.setTypeface(null, Typeface.NORMAL);
                break;
        }
    }

    /**
     * Receives the final filter values once, when the search button is tapped.
     */
    public interface SearchFilterListener {
        void onFiltersSelected(String query, SearchFragment.SortBy sortBy, SearchFragment.Order order, String dateFrom, String dateTo);
    }
}
