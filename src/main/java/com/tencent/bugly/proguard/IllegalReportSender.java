/*
 * Builds and sends an RMIllegalReport_Client event only when the sampling controller selects it.
 * The five arguments are copied into the event before it is handed to the shared
 * AttaEventReporter.
 */
package com.tencent.bugly.proguard;

public final class IllegalReportSender {
  public static void reportIllegal(String event, String clientId, String visibility, String detail, String pictureList) {
    // Unsampled calls log a message and return without building the event.
    if (!SamplingController.InstanceHolder.getInstance().isSampled("RMIllegalReport_Client")) {
      Logging.INSTANCE.d("RMonitor_config_atta", "report fail for not sampling");
      return;
    } 
    AttaEvent attaEvent = new AttaEvent("RMIllegalReport_Client");
    attaEvent.setEvent(event);
    attaEvent.setClientId(clientId);
    attaEvent.setVisibility(visibility);
    attaEvent.setDetail(detail);
    attaEvent.setPictureList(pictureList);
    AttaEventReporter.Companion companion = AttaEventReporter.Companion;
    AttaEventReporter.Companion.getInstance().report(attaEvent);
  }
}
