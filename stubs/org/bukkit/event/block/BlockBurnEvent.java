// Stand-in for the Bukkit API's BlockBurnEvent: a cancellable burning of a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockBurnEvent extends Event {

    private boolean cancelled;

    public BlockBurnEvent(Block block) {
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
