package link;

/**
 * Who a DataConnection reports to; MainActivity is the one that does (DataConnection casts it back
 * to hand over the transport and to finish on shutdown).
 */
public interface ConnectionListener {
}
