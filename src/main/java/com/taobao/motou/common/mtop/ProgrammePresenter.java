/*
 * Connects a programme detail view to ProgrammeMtop: show id and vid are passed through, and
 * registering connectivity installs a listener that forwards success and failure to the view.
 * unregisterListener only drops the view reference, so later results are ignored while the
 * connectivity listener stays registered until unregisterConnectivityListenerIf is called.
 */
package com.taobao.motou.common.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class ProgrammePresenter {

    private ProgrammeMtop mDetailMTop;
    private IProgrammeDetail mDetailFragement;

    public ProgrammePresenter(IProgrammeDetail fragement) {
        mDetailFragement = fragement;
        mDetailMTop = new ProgrammeMtop();
    }

    public void setShowId(String showId) {
        mDetailMTop.setShowId(showId);
    }

    public void setVid(String vid) {
        mDetailMTop.setVid(vid);
    }

    public void unregisterListener() {
        // Results arriving after this are discarded by the null checks in the forwarding listener.
        mDetailFragement = null;
    }

    public void registerConnectivityListener() {
        mDetailMTop.registerConnectivityListener(new ProgrammeResultListener() {
            @Override
            public void onProgrammeSuccess(ProgrammeResult result) {
                if (mDetailFragement != null) {
                    mDetailFragement.onProgrammeSuccess(result);
                }
            }

            @Override
            public void onFail(MtopPublic.MtopErr error) {
                if (mDetailFragement != null) {
                    mDetailFragement.onProgrammeFail(error);
                }
            }
        });
    }

    public void unregisterConnectivityListenerIf() {
        mDetailMTop.unregisterConnectivityListenerIf();
    }

}
