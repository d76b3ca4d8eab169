// Stand-in for the mtop SDK (not served): the event a finished request reports.
package mtopsdk.mtop.common;

import mtopsdk.mtop.domain.MtopResponse;

public class MtopFinishEvent {
    private final MtopResponse mResponse;

    public MtopFinishEvent(MtopResponse response) {
        mResponse = response;
    }

    public MtopResponse getMtopResponse() {
        return mResponse;
    }
}
