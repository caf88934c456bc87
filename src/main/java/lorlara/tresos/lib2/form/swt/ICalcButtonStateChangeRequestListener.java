/*
 * Callback receiving the current and the user-requested CalcButton states.
 */
package lorlara.tresos.lib2.form.swt;

public interface ICalcButtonStateChangeRequestListener {
    void stateChangeRequested(CalcButton.State oldState, CalcButton.State newState);
}
