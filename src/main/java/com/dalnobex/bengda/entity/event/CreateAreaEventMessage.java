/*
 * Empty event type: posting it carries no data, so subscribers react to the type alone.
 */
package com.dalnobex.bengda.entity.event;

public class CreateAreaEventMessage {
}
