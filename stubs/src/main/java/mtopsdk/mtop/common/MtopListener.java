// Stand-in for the mtop SDK (not served): marker of request listeners.
package mtopsdk.mtop.common;

public interface MtopListener {
}
