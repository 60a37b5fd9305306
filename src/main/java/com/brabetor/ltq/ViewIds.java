package com.brabetor.ltq;

import your.solutiontv.apk.R;

/** View ids looked up by the screens, mirrored from the generated R.id. */
public final class ViewIds {
    private ViewIds() {}

    public static final int btn1 = R.id.btn1;
    public static final int btn2 = R.id.btn2;
    public static final int btn3 = R.id.btn3;
    public static final int btn4 = R.id.btn4;
    public static final int btnChangeFormat = R.id.btnChangeFormat;
    public static final int btnChangePath = R.id.btnChangePath;
    public static final int btnClose = R.id.btnClose;
    public static final int btnConfigure = R.id.btnConfigure;
    public static final int btnConnect = R.id.btnConnect;
    public static final int btnSave = R.id.btnSave;
    public static final int btnTryAgain = R.id.btnTryAgain;
    public static final int button1 = R.id.button1;
    public static final int button2 = R.id.button2;
    public static final int button3 = R.id.button3;
    public static final int categoriesRecycler = R.id.categoriesRecycler;
    public static final int chkAutoStart = R.id.chkAutoStart;
    public static final int chkRefreshEpg = R.id.chkRefreshEpg;
    public static final int chkRefreshPlaylist = R.id.chkRefreshPlaylist;
    public static final int epgViewer = R.id.epgViewer;
    public static final int etConfirm = R.id.etConfirm;
    public static final int etConfirmPassword = R.id.etConfirmPassword;
    public static final int etNewPassword = R.id.etNewPassword;
    public static final int etOldPassword = R.id.etOldPassword;
    public static final int etPassword = R.id.etPassword;
    public static final int etUsername = R.id.etUsername;
    public static final int message = R.id.message;
    public static final int notification_item = R.id.notification_item;
    public static final int progress = R.id.progress;
    public static final int rbHls = R.id.rbHls;
    public static final int rbTs = R.id.rbTs;
    public static final int recyclerSubtitleTracks = R.id.recyclerSubtitleTracks;
    public static final int recyclerView = R.id.recyclerView;
    public static final int rgpEpgTimeline = R.id.rgpEpgTimeline;
    public static final int rgpStreamFormat = R.id.rgpStreamFormat;
    public static final int rgpTimeFormat = R.id.rgpTimeFormat;
    public static final int rgpUiMode = R.id.rgpUiMode;
    public static final int rvThemes = R.id.rvThemes;
    public static final int title = R.id.title;
    public static final int txtCurrentFormat = R.id.txtCurrentFormat;
    public static final int txtCurrentPath = R.id.txtCurrentPath;
    public static final int txtDescription = R.id.txtDescription;
    public static final int txtErrorMessage = R.id.txtErrorMessage;
    public static final int txtErrorTitle = R.id.txtErrorTitle;
    public static final int txtTitle = R.id.txtTitle;
    public static final int txtVpnStatus = R.id.txtVpnStatus;
}
