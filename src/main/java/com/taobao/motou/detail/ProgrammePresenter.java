/*
 * Connects a detail view to ProgrammeMtop. It forwards the chosen show id or video id, and on
 * registration supplies a listener that passes each success or failure on to the view. The view is
 * fixed at construction, and a null view means results are still fetched but dropped.
 */
package com.taobao.motou.detail;

import com.yunos.tvhelper.support.api.MtopPublic;

public class ProgrammePresenter {
    private ProgrammeMtop mDetailMTop;
    private IProgrammeDetail mDetailFragement;
    public ProgrammePresenter(IProgrammeDetail detail) {
        mDetailFragement = detail;
        mDetailMTop = new ProgrammeMtop();
    }

    public void setShowId(String showId) {
        mDetailMTop.setShowId(showId);
    }
    public void setVid(String vid) { mDetailMTop.setVid(vid);}

    public void registerConnectivityListener() {
        // Each call installs a new anonymous listener in place of any earlier one held by the
        // callback.
        mDetailMTop.registerConnectivityListener(new ProgrammeResultListener() {
            @Override
            public void onProgrammeSuccess(ProgrammeResult mtopDo) {
                if(mDetailFragement != null){
                    mDetailFragement.onProgrammeSuccess(mtopDo);
                }
            }

            @Override
            public void onFail(MtopPublic.MtopErr emErr) {
                if(mDetailFragement != null){
                    mDetailFragement.onProgrammeFail(emErr);
                }
            }
        });
    }
    public void unregisterConnectivityListenerIf() { mDetailMTop.unregisterConnectivityListenerIf(); }
}
