package app.home;

import com.cyrifen.pandap2p.model.Card;

/** What a row of cards asks of its screen: texts, progress and the focus and click handling. */
public interface CardCallbacks {
    /** Second line of a channel card, e.g. the programme on air. */
    String channelSubtitle(Card.Chan card);

    /** Watched percentage of a title, -1 when nothing was watched. */
    int watchedPercent(Card.Vod card);

    void onCardFocus(Card card);

    void onCardClick(Card card);
}
