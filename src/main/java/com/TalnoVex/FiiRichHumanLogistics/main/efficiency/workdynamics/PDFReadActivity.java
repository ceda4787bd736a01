/*
 * Shows a remote PDF whose URL arrives as the intent extra attachmentPath, and lets the user save
 * a copy to the public Downloads folder. onCreate sets up the toolbar and the save button, then
 * setDownloadListener creates a RemotePDFViewPager that fetches the file and reports back through
 * this activity's own Listener methods. When the fetch succeeds, onSuccess hides the progress bar,
 * attaches a PDFPagerAdapter and swaps the pager into pdf_root. The save button starts a separate
 * download whose anonymous listener only shows a toast with the result. On Android 6.0 and later
 * it first needs write-storage permission, and request code 25 links that request to
 * onRequestPermissionsResult, which then starts the same save.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.remote.DownloadFileUrlConnectionImpl;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;

/*PDF预览控件*/
public class PDFReadActivity extends MainApplication implements DownloadFile.Listener {
    private static final String TAG = "[FMP]" + PDFReadActivity.class.getSimpleName();

    /**
     * Container that holds the pager; its contents are replaced only once the preview file has
     * arrived.
     */
    private LinearLayout pdf_root;
    private RemotePDFViewPager remotePDFViewPager;
    /**
     * Set only in onSuccess, so it stays null if the preview never finished; onDestroy closes it
     * when present.
     */
    private PDFPagerAdapter adapter;
    private ProgressBar pb_bar;
    /**
     * Set in onDestroy so that a preview download finishing after the activity is gone returns
     * early instead of touching its views.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_workdynamics_pdfread);
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        pdf_root = findViewById(R.id.remote_pdf_root);
        pb_bar = findViewById(R.id.pb_bar);
        // 文件下载
        TextView download = findViewById(R.id.pdfViewPager_download);
        // 下载监听
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //android 6.0及以上需要动态获取权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 检查该权限是否已经获取
                    int i = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        // 如果没有授予该权限，就去提示用户请求
                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 25);
                    } else {
                        // This download is independent of the preview pager; its listener only
                        // reports the outcome with toasts and never changes what is displayed.
                        DownloadFile downloadFile = new DownloadFileUrlConnectionImpl(PDFReadActivity.this,
                                new Handler(),
                                new DownloadFile.Listener() {
                                    @Override
                                    public void onSuccess(String url, String destinationPath) {
                                        Log.d(TAG, "-----------onSuccess()-----------");
                                        Toast.makeText(PDFReadActivity.this, getString(R.string.PDFReadActivity_download_sucess), Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.d(TAG, "-----------onFailure()-----------");
                                        Toast.makeText(PDFReadActivity.this, getString(R.string.PDFReadActivity_download_fail), Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onProgressUpdate(int progress, int total) {
                                        Log.d(TAG, "-----------onProgressUpdate()-----------" + progress + "---" + total);
                                    }
                                });
                        // The target is Downloads/fiiDownload, created with any missing parent
                        // folders before the download starts.
                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                        String mFileDir = path + "fiiDownload";
                        File f = new File(mFileDir);
                        if (!f.exists())
                            f.mkdirs();
                        // The name is the current time in milliseconds, for example
                        // 1234567890123.pdf, so each save gets its own file instead of overwriting
                        // the previous one.
                        String fileName = System.currentTimeMillis() + ".pdf";
                        downloadFile.download(getAttachmentPath(), new File(mFileDir, fileName).getAbsolutePath());
                    }
                } else { //如果是老版本的 直接下载了
                    DownloadFile downloadFile = new DownloadFileUrlConnectionImpl(PDFReadActivity.this,
                            new Handler(),
                            new DownloadFile.Listener() {
                                @Override
                                public void onSuccess(String url, String destinationPath) {
                                    Log.d(TAG, "-----------onSuccess()-----------");
                                    Toast.makeText(PDFReadActivity.this, getString(R.string.PDFReadActivity_download_sucess), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    Log.d(TAG, "-----------onFailure()-----------");
                                    Toast.makeText(PDFReadActivity.this, getString(R.string.PDFReadActivity_download_fail), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onProgressUpdate(int progress, int total) {
                                    Log.d(TAG, "-----------onProgressUpdate()-----------" + progress + "---" + total);
                                }
                            });
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                    String mFileDir = path + "fiiDownload";
                    File f = new File(mFileDir);
                    if (!f.exists())
                        f.mkdirs();
                    String fileName = System.currentTimeMillis() + ".pdf";
                    downloadFile.download(getAttachmentPath(), new File(mFileDir, fileName).getAbsolutePath());
                }
            }
        });
        // Starts the preview download as soon as the screen is built, independent of the save
        // button.
        setDownloadListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Treats the toolbar's up arrow the same as the system back button.
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request from the save button is handled here; other codes pass through
        // to the superclass alone.
        if (requestCode == 25) {
            //判断是否有权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "已获得授权！");
                // Repeats the save from the button path now that permission is granted; unlike
                // that path, its toasts use fixed text instead of string resources.
                DownloadFile downloadFile = new DownloadFileUrlConnectionImpl(PDFReadActivity.this,
                        new Handler(),
                        new DownloadFile.Listener() {
                            @Override
                            public void onSuccess(String url, String destinationPath) {
                                Log.d(TAG, "-----------onSuccess()-----------");
                                Toast.makeText(PDFReadActivity.this, "下载成功", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(Exception e) {
                                Log.d(TAG, "-----------onFailure()-----------");
                                Toast.makeText(PDFReadActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onProgressUpdate(int progress, int total) {
                                Log.d(TAG, "-----------onProgressUpdate()-----------" + progress + "---" + total);
                            }
                        });
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                String mFileDir = path + "fiiDownload";
                File f = new File(mFileDir);
                if (!f.exists())
                    f.mkdirs();
                String fileName = System.currentTimeMillis() + ".pdf";
                downloadFile.download(getAttachmentPath(), new File(mFileDir, fileName).getAbsolutePath());
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns null when the starting intent did not include the attachmentPath extra.
     */
    private String getAttachmentPath() {
        Log.d(TAG, "-----------getAttachmentPath()-----------");
        // 获取intent中传递进来的PDF文档的URL
        return getIntent().getStringExtra("attachmentPath");
    }

    protected void setDownloadListener() {
        Log.d(TAG, "-----------setDownloadListener()-----------");
        // Passing this activity as the listener routes the preview download's results to onSuccess
        // and onFailure below; the pager is not shown until onSuccess adds it to the layout.
        remotePDFViewPager = new RemotePDFViewPager(this, getAttachmentPath(), this);
        remotePDFViewPager.setId(R.id.pdfViewPager);
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        if (destroyed) {
            return;
        }
        // The fetch has finished, so the spinner is hidden before the pages appear.
        pb_bar.setVisibility(View.GONE);
        Log.d(TAG, "-----------onSuccess()-----------");
        // The adapter opens the local copy by the file name taken from the URL, for example a URL
        // ending in docs/report.pdf yields report.pdf.
        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);
        updateLayout();
    }

    private void updateLayout() {
        Log.d(TAG, "-----------updateLayout()-----------");
        // Clears whatever pdf_root held before, so repeated calls leave exactly one pager; the
        // following addView then triggers the layout pass.
        pdf_root.removeAllViewsInLayout();
        pdf_root.addView(remotePDFViewPager, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onFailure(Exception e) {
        Log.d(TAG, "-----------onFailure()-----------");
        // No automatic retry happens; the spinner is hidden and the user is only told to try
        // again.
        pb_bar.setVisibility(View.GONE);
        Toast.makeText(PDFReadActivity.this, getString(R.string.tryagain), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
        // Progress is logged but not shown; the progress bar stays in its indeterminate state
        // until success or failure.
        Log.d(TAG, "-----------onProgressUpdate()-----------");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "-----------onDestroy()-----------");
        // Raising the flag first makes a late onSuccess bail out; closing the adapter releases
        // what it holds open for rendering pages.
        destroyed = true;
        if (adapter != null) {
            adapter.close();
        }
    }
}
