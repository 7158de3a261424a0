/*
 * Saves progress, then reposts itself on the player's handler after 5 s.
 */
package app.actions

import com.cyrifen.pandap2p.VodPlayerActivity

class ProgressSaver(private val player: VodPlayerActivity) : Runnable {
    override fun run() {
        player.saveProgress()
        player.handler.postDelayed(this, 5_000)
    }
}
