/*
 * Declares the interfaces the QC-fail screen and its presenter talk through. The view exposes
 * loading, messaging, logout and navigation hooks, and the presenter takes a note, a photo, video
 * or audio upload, or a checklist result.
 */
package place.where.tesla.ui.qcfail;

import android.support.annotation.StringRes;

import java.io.File;
import java.util.List;

import place.where.tesla.base.BasePresenter;
import place.where.tesla.base.BaseView;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;

public class QCFailContract {

    public interface QCFailView extends BaseView<Presenter> {

        void showLoadingDialog(@StringRes int message);

        /**
         * fromApi is an integer code chosen by the caller; the presenter passes 1 for video, 2 for
         * photo and 3 for audio uploads.
         */
        void showMessage(@StringRes int message,int fromApi,boolean isApiStatus);

        void showMessage(String message,int fromApi,boolean isApiStatus);

        void hideLoadingDialog();

        void gotoLauncherActivity();

        void doLogout(String message);

        void errorHandling();
    }

    interface Presenter extends BasePresenter {

        void sendDefectNote(String note);

        void uploadDefectPhoto(byte[] data,File file);

        void uploadDefectVideo(byte[] data,File file);

        void uploadDefectAudio(byte[] data,File file);

        void sendDefectCheckList(List<CheckItem> checkItems, QCPoint qcPoint, CheckItem checkItem, int qcStatus, String qualityIssue);
    }
}
