package app.actions

import android.widget.Toast
import com.cyrifen.pandap2p.SupportActivity

// Envia a mensagem ao suporte (SupportActivity); se der certo, acrescenta ao
// histórico, atualiza o lastId e repinta.
internal class SendSupportMessageJob(
    private val activity: SupportActivity,
    private val subject: String,
    private val message: String,
    private val category: Int,
    private val ticket: String,
) {
    suspend operator fun invoke() {
        val sent = activity.mdm.sendSupportMessage(subject, message, category, ticket)
        // A null result means the send failed, so the history, lastId and screen stay unchanged.
        if (sent == null) {
            Toast.makeText(activity, "Não foi possível enviar. Verifique a conexão.", Toast.LENGTH_LONG).show()
        } else {
            // A poll that ran during the send may have shown this message already.
            if (activity.messages.none { it.id == sent.id }) activity.messages.add(sent)
            // maxOf keeps lastId from moving backwards when this message's id is lower than one
            // already seen.
            activity.lastId = maxOf(activity.lastId, sent.id)
            activity.render()
            Toast.makeText(activity, "Mensagem enviada ao suporte", Toast.LENGTH_SHORT).show()
        }
    }
}
