package com.rallazo.ccapi.cds;

/**
 * Receives the method calls and events of a CDS it is registered with through
 * CDS.registerMethodHandler. Events arrive through notifyMethod: the call CDS carries the event
 * (offset 0 names it) and may be null, the specs are the resources it concerns. Registrations
 * are keyed by the handler's hashCode.
 */
public interface CDSMethodHandler {

	public CDS callMethod(CDS p_methodReturn, CDS p_methodParameters, long[] p_resourceSpecs, int p_resourceCount);

	public void notifyMethod(CDS p_methodCall, CDS p_methodParameters, long[] p_resourceSpecs, int p_resourceCount);

}
