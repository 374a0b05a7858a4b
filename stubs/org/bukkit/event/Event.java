// Stand-in for the Bukkit API's Event: what a plugin manager calls its handlers with.
package org.bukkit.event;

public abstract class Event {
}
