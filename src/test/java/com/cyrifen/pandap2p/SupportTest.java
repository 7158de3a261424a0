package com.cyrifen.pandap2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import session.Session;
import stubs.MdmServer;

public class SupportTest extends AppTest {
    private final MdmServer mdm = Tv.servers().mdm;

    /**
     * Tunes channel 5 before opening support so reports name Panda Kids.
     */
    private void openSupport() {
        tv.signedIn("demo", "demo123");
        tv.click("navTv").key("BACK").key("5").waitMs(2000);
        tv.key("MENU").waitForActivity(SettingsActivity.class);
        tv.clickText("Falar com o suporte").waitForActivity(SupportActivity.class);
    }

    /** The unread count the server answers for this TV. */
    private int unread() {
        return ((Number) mdm.devices().get(tv.androidId).get("support_unread")).intValue();
    }

    private List<Map<String, Object>> messages() {
        return mdm.messages(tv.androidId);
    }

    @Test
    public void sentMessagesAndRepliesShowAndAreMarkedRead() {
        openSupport();
        tv.click("btnSupportSend");
        // Sending with an empty field posts nothing.
        assertEquals(0, messages().size());
        tv.type("etSupportInput", "O canal 3 está travando").click("btnSupportSend");
        // Sending is asynchronous, so the test waits for the confirmation toast.
        tv.waitFor("sent", () -> tv.toasts().contains("Mensagem enviada ao suporte"), 10_000);
        assertTrue(tv.screen().contains("O canal 3 está travando"));
        assertEquals("O canal 3 está travando", messages().get(0).get("text"));
        mdm.addReply(tv.androidId, "Já verificamos, tente de novo", "Ana");
        tv.waitFor("reply", () -> tv.screen().contains("Já verificamos, tente de novo"), 15_000);
        // Replies show under a Suporte label with the sender's name followed by " · ".
        assertTrue(tv.screen().contains("Suporte") && tv.screen().contains("Ana · "));
        // Showing the reply makes the app mark it read, so the server's unread count drops to 0.
        tv.waitFor("read", () -> unread() == 0, 5_000);
    }

    @Test
    public void channelReportAndRequestCarryTheirKind() {
        openSupport();
        tv.click("btnReportChannel").type(null, "sem áudio").clickText("Salvar");
        tv.waitFor("report", () -> messages().size() == 1, 10_000);
        Map<String, Object> report = messages().get(0);
        assertEquals("report", report.get("kind"));
        assertEquals("Panda Kids", report.get("channel_name"));
        // The channel id is compared as a double since the stored number type may differ; 5 is the
        // channel tuned in openSupport.
        assertEquals(5.0, ((Number) report.get("channel_chid")).doubleValue(), 0);
        tv.waitForText("⚠ Canal com problema: Panda Kids");
        tv.click("btnRequest").type(null, "Adicionar o canal X").clickText("Salvar");
        tv.waitFor("request", () -> messages().size() == 2, 10_000);
        assertEquals("request", messages().get(1).get("kind"));
    }

    @Test
    public void withoutTheServerSendingFailsAndTheScreenSaysSo() {
        tv.signedIn("demo", "demo123");
        Session.get(tv.context).setMdmServer("http://127.0.0.1:9");
        tv.key("MENU").waitForActivity(SettingsActivity.class);
        tv.clickText("Falar com o suporte").waitForActivity(SupportActivity.class);
        tv.waitForText("Não foi possível conectar ao suporte agora");
        tv.type("etSupportInput", "Olá").click("btnSupportSend");
        tv.waitFor("failure", () -> tv.toasts().contains("Não foi possível enviar. Verifique a conexão."), 10_000);
    }
}
