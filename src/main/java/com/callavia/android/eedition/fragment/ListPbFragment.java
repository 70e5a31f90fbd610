/*
 * Shows a list of e-edition publications and the editions of the one selected. Each resume or
 * pull-to-refresh fetches the publications, then loads editions for the chosen publication, or for
 * the first one if none is chosen yet. The newest edition fills the header thumbnail and date, and
 * the full list fills the grid. The print and download buttons fetch the PDF data for that edition
 * and then either print it or open a share sheet offering copy, save and print. On older Android
 * without write access, saving waits on a permission request, with the pending URL and title held
 * in fields until the launcher's result arrives.
 */
package com.callavia.android.eedition.fragment;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.callavia.android.AnalyticsCollector;
import com.callavia.android.R;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.databinding.FragmentListPbBinding;
import com.callavia.android.eedition.EEditionPagesActivity;
import com.callavia.android.eedition.adapter.PdfDocumentAdapter;
import com.callavia.android.eedition.adapter.PublicationAdapter;
import com.callavia.android.eedition.adapter.RecentEditionAdapter;
import com.callavia.android.eedition.model.Edition;
import com.callavia.android.eedition.model.PDFData;
import com.callavia.android.eedition.model.Publication;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListPbFragment extends Fragment {

    /**
     * Set in onCreateView and read by every network callback to toggle the refresh spinner and
     * fill views.
     */
    private FragmentListPbBinding binding;
    private PublicationAdapter publicationAdapter;
    private RecentEditionAdapter recentEditionAdapter;
    /**
     * First element of the last non-empty editions list; null until then, and the print, download
     * and thumbnail clicks do nothing while it is null or has no id.
     */
    private Edition editionData;
    /**
     * Empty means no publication chosen yet; loadListEditions overwrites it on every call, so a
     * tap in the publication bar survives later refreshes and resumes.
     */
    private String selectedPublicationId = "";

    /**
     * Set only when saving needs the permission prompt, and cleared by the launcher callback
     * whatever the answer.
     */
    private String pendingDownloadUrl;
    private String pendingDownloadTitle;

    /**
     * A granted storage permission starts the download that was waiting for it; a denied one
     * drops that download without asking again.
     */
    private final ActivityResultLauncher<String> storagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted && pendingDownloadUrl != null) {
                    downloadPdfFile(pendingDownloadUrl, pendingDownloadTitle);
                }
                // Cleared on both outcomes so a later permission result cannot replay an old
                // download.
                pendingDownloadUrl = null;
                pendingDownloadTitle = null;
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentListPbBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Lifts every StrictMode check for the calling thread, so disk or network calls on the
        // main thread are not flagged from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        LinearLayoutManager linearLayoutManager
                = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        binding.recyclerViewMenu.setLayoutManager(linearLayoutManager);
        // Tapping a publication loads its editions and records its id as the selection.
        PublicationAdapter.PublicationClickListener publicationClickListener = this::loadListEditions;
        publicationAdapter = new PublicationAdapter(getActivity(),publicationClickListener);
        binding.clMain.setBackgroundColor(CustomizationConfig.INSTANCE.getFeedBackgroundColor());
        binding.recyclerViewMenu.setAdapter(publicationAdapter);

        // recent edition list
        if (Utility.isTablet(requireActivity())) {
            binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        } else {
            binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }
        recentEditionAdapter = new RecentEditionAdapter(getContext());
        binding.recyclerView.setAdapter(recentEditionAdapter);

        // One configuration flag hides or shows both the print and the download buttons.
        binding.printLayout.setVisibility(CustomizationConfig.INSTANCE.hideEEditionPrintShare() ? View.GONE : View.VISIBLE);
        binding.printLayout.setOnClickListener(v -> {
            if (editionData != null && editionData.getId() != null) {
                // true sends the PDF straight to the print framework, while the download button
                // below passes false to open the share sheet instead.
                loadPDFData(editionData.getId(), true);
            }
        });

        binding.downloadLayout.setVisibility(CustomizationConfig.INSTANCE.hideEEditionPrintShare() ? View.GONE : View.VISIBLE);
        binding.downloadLayout.setOnClickListener(v -> {
            if (editionData != null && editionData.getId() != null) {
                loadPDFData(editionData.getId(), false);
            }
        });

        binding.ivThumbnail.setOnClickListener(v -> {
            if (editionData != null && editionData.getId() != null) {
                Intent intent = new Intent(getContext(), EEditionPagesActivity.class);
                intent.putExtra("edition_id", editionData.getId());
                intent.putExtra("edition_date", editionData.getEditionDate());
                startActivity(intent);
            }
        });
        binding.nestedSV.setVisibility(View.VISIBLE);

        // Refresh reloads publications, which in turn reloads the editions of the selected one.
        binding.swRefresh.setOnRefreshListener(this::loadListPublications);

        AnalyticsCollector.sendScreenEvent("e-Edition | "+Utility.getDomain());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the page viewer refetches both lists.
        loadListPublications();
    }

    private void loadListPublications() {
        this.binding.swRefresh.setRefreshing(true);
        APIService.getListPublications(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    Gson gson = new Gson();
                    ArrayList<Publication> mPublicationList = gson.fromJson(String.valueOf(response), new TypeToken<ArrayList<Publication>>(){}.getType());

                    // With no selection and publications [A, B], A's editions load. An existing
                    // selection is reused as is. With no selection and an empty list,
                    // loadListEditions("") is called.
                    if (selectedPublicationId.isEmpty() && (!mPublicationList.isEmpty())) {
                        loadListEditions(mPublicationList.get(0).getId());
                    } else {
                        loadListEditions(selectedPublicationId);
                    }
                    // The bar only appears with two or more publications, but a lone publication's
                    // editions still load.
                    binding.recyclerViewMenu.setVisibility(mPublicationList.size() > 1 ? View.VISIBLE : View.GONE);
                    publicationAdapter.setPublicationList(mPublicationList);
                } catch (Exception ex) {
                    // Parse or update errors are printed and swallowed; the spinner is still
                    // cleared after the catch.
                    ex.printStackTrace();
                }
                binding.swRefresh.setRefreshing(false);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                binding.swRefresh.setRefreshing(false);
            }
        });
    }

    private void loadListEditions(String pid) {
        // Recorded before the request, so the id stays selected even if the request fails.
        selectedPublicationId = pid;
        this.binding.swRefresh.setRefreshing(true);
        APIService.getListEditions(pid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    Gson gson = new Gson();
                    ArrayList<Edition>  mRecentEditionList = gson.fromJson(String.valueOf(response), new TypeToken<ArrayList<Edition>>(){}.getType());
                    // The header is set from the first edition, and the whole list, including that
                    // first edition, goes to the grid.
                    setDataToTodayEdition(mRecentEditionList);
                    recentEditionAdapter.setRecentEditionList(mRecentEditionList);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                binding.swRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                binding.swRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * An empty list leaves editionData and the header showing the previous publication's edition.
     */
    private void setDataToTodayEdition(List<Edition> mRecentEditionList) {
        if (!mRecentEditionList.isEmpty()) {
            editionData = mRecentEditionList.get(0);

            // The image and the date are each updated only when their strings are non-empty;
            // otherwise the earlier contents remain.
            if (!editionData.getPreview().equalsIgnoreCase("")) {
                Picasso.get().load(editionData.getPreview()).into(binding.ivThumbnail);
            }

            if (!editionData.getEditionDate().equalsIgnoreCase("")) {
                String formattedDate = Utility.formateDateFromString(editionData.getEditionDate());
                binding.tvEditionDate.setText(formattedDate);
            }
        }
    }

    private void loadPDFData(String id, boolean isPrint) {

        this.binding.swRefresh.setRefreshing(true);
        APIService.getPDFData(id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Gson gson = new GsonBuilder().create();
                PDFData pdfData = gson.fromJson(String.valueOf(response), PDFData.class);

                // With no file URL in the response, or once the user has left the screen, nothing
                // is shown, but the spinner is still cleared.
                if (pdfData != null && pdfData.getFile() != null && isAdded()) {
                    if (isPrint) {
                        printData(pdfData.getFile());
                    } else {
                        showPdfDialog(pdfData.getFile(), id);
                    }
                }
                binding.swRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                binding.swRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Hands the URL to PdfDocumentAdapter for the system print framework under the fixed job name
     * "PRINT"; null attributes leave page settings to the print dialog.
     */
    private void printData(String url) {
        PrintManager printManager = (PrintManager) requireContext().getSystemService(Context.PRINT_SERVICE);
        String jobName = "PRINT";
        PdfDocumentAdapter adapter = new PdfDocumentAdapter(url);
        printManager.print(jobName, adapter, null);
    }

    /**
     * Shows the PDF URL in a bottom sheet; each action, as well as the cancel icon, dismisses the
     * sheet.
     */
    private void showPdfDialog(String url, String id) {

        BottomSheetDialog dialog = new BottomSheetDialog(requireActivity(), R.style.AppBottomSheetDialogTheme);
        dialog.setContentView(R.layout.dialog_share_pdf);

        ImageView imgCancel = dialog.findViewById(R.id.btnCancel);
        TextView levelText = dialog.findViewById(R.id.levelText);
        TextView textCopy = dialog.findViewById(R.id.textCopy);
        TextView textSave = dialog.findViewById(R.id.textSave);
        TextView textPrint = dialog.findViewById(R.id.textPrint);

        levelText.setText(url);
        imgCancel.setOnClickListener(view -> dialog.dismiss());

        textCopy.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the URL as plain text under the clip label "label".
            ClipData clip = ClipData.newPlainText("label",url);
            clipboard.setPrimaryClip(clip);

            dialog.dismiss();
        });

        textSave.setOnClickListener(view -> {
            // For id "123" the title is "eEdition_123", and the file is saved as eEdition_123.pdf
            // in the public Downloads folder.
            String fileTitle = "eEdition_" + id;

            // When the permission prompt is needed, the download waits for its result.
            if (needsStoragePermission()) {
                pendingDownloadUrl = url;
                pendingDownloadTitle = fileTitle;
                checkPermissions();
            } else {
                downloadPdfFile(url, fileTitle);
            }
            // The sheet closes at once even while the permission prompt is open; the pending
            // fields carry the request.
            dialog.dismiss();
        });

        textPrint.setOnClickListener(view -> {
            printData(url);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Queues the file with the system DownloadManager over Wi-Fi or mobile data. Errors such as a
     * bad URI or a failed enqueue are printed and ignored.
     */
    private void downloadPdfFile(String url, String fileTitle) {
        try {
            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE)
                    .setTitle(fileTitle)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileTitle + ".pdf");

            DownloadManager manager = (DownloadManager) requireActivity().getSystemService(Context.DOWNLOAD_SERVICE);

            manager.enqueue(request);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always false on API 33 (TIRAMISU) and above, so saving starts immediately there; on older
     * versions it is true only while WRITE_EXTERNAL_STORAGE is not granted.
     */
    private boolean needsStoragePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    private void checkPermissions() {
        // Rechecked here so the prompt is launched only while the permission is still missing.
        if (needsStoragePermission()) {
            storagePermissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
