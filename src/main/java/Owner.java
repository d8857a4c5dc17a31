/**
 * The owner of a SizedBlock.
 */
interface Owner {
}
