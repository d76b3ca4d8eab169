// Stand-in for the mtop SDK (not served): listener kinds.
package mtopsdk.mtop.common;

public class MtopCallback {

    /** Called with the request's context object, in a later turn of the main looper. */
    public interface MtopFinishListener extends MtopListener {
        void onFinished(MtopFinishEvent event, Object reqContext);
    }
}
