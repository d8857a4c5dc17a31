/**
 * An entry of MessageQueue. No member of it is read anywhere.
 */
public final class Message {
}
