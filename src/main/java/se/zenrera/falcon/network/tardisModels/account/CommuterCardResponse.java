/*
 * Wraps the list of commuter cards from one response; the list stays null when nothing sets it.
 */
package se.zenrera.falcon.network.tardisModels.account;

import java.util.List;

public class CommuterCardResponse {

    private List<CommuterCard> commuterCard;

    public List<CommuterCard> getCommuterCard() {
        return commuterCard;
    }

    public void setCommuterCard(List<CommuterCard> commuterCard) {
        this.commuterCard = commuterCard;
    }
}
