/*
 * Socket subclass that forwards every operation to a wrapped socket and adds tracing only around
 * the two connect overloads, which mark the start and end of a connect on a SocketTransaction or
 * report its failure. The transaction is created once in the constructor and shared by both
 * overloads. Reads and writes go straight to the delegate's streams and are not traced here. The
 * socket state this class inherits is never connected by it; queries such as isConnected answer
 * from the delegate.
 */
package com.mob.mobapm.socket;

import com.mob.mobapm.bean.SocketTransaction;
import com.mob.mobapm.log.ApmLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

/**
 * Socket that delegates to a wrapped socket and records connect timing and errors.
 */
public class TransactionSocket extends Socket {

    private Socket delegate;
    /**
     * Created per wrapper and never replaced; every SocketTracer call in this class uses it.
     */
    private SocketTransaction transaction;

    public TransactionSocket(Socket socket) {
        this.delegate = socket;
        this.transaction = new SocketTransaction();
    }

    public void bind(SocketAddress localAddr) throws IOException {
        delegate.bind(localAddr);
    }

    /**
     * Synchronized on this wrapper, matching java.net.Socket's own modifiers; the delegate locks
     * its own monitor separately.
     */
    public synchronized void close() throws IOException {
        delegate.close();
    }

    /**
     * The logging, the cast and the delegate connect all sit inside the try, so a null address
     * (NullPointerException from toString) or a non-InetSocketAddress (ClassCastException) is
     * reported before any connect is tried. A negative timeout makes the delegate throw
     * IllegalArgumentException, also reported; a timeout of 0 waits without limit.
     */
    public void connect(SocketAddress remoteAddr, int timeout) throws IOException {
        Throwable error = null;
        try {
            ApmLogger.getInstance().debug("APM: socket address:" + remoteAddr.toString(), new Object[0]);
            SocketTracer.beginConnect(transaction, (InetSocketAddress) remoteAddr);

            delegate.connect(remoteAddr, timeout);
            // Reached only after the delegate connected; an exception thrown by endConnect itself
            // is caught below and reported like a connect failure.
            SocketTracer.endConnect(transaction);
        } catch (Throwable th) {
            error = th;
            SocketTracer.reportError(transaction, error);
            // Precise rethrow lets the Throwable be rethrown under the IOException clause, since
            // the try body can only throw IOException or unchecked exceptions.
            throw th;
        }
    }

    /**
     * Same tracing as the timed overload; the delegate's connect without a timeout blocks until it
     * connects or fails.
     */
    public void connect(SocketAddress remoteAddr) throws IOException {
        Throwable error = null;
        try {
            ApmLogger.getInstance().debug("APM: socket address:" + remoteAddr.toString(), new Object[0]);
            SocketTracer.beginConnect(this.transaction, (InetSocketAddress) remoteAddr);

            delegate.connect(remoteAddr);
            SocketTracer.endConnect(this.transaction);
        } catch (Throwable th) {
            error = th;
            SocketTracer.reportError(transaction, error);
            throw th;
        }
    }

    /**
     * Null unless the delegate socket was created through a SocketChannel.
     */
    public SocketChannel getChannel() {
        return delegate.getChannel();
    }

    public InetAddress getInetAddress() {
        return delegate.getInetAddress();
    }

    public InputStream getInputStream() throws IOException {
        return delegate.getInputStream();
    }

    public boolean getKeepAlive() throws SocketException {
        return delegate.getKeepAlive();
    }

    public InetAddress getLocalAddress() {
        return delegate.getLocalAddress();
    }

    public int getLocalPort() {
        return delegate.getLocalPort();
    }

    public SocketAddress getLocalSocketAddress() {
        return delegate.getLocalSocketAddress();
    }

    public boolean getOOBInline() throws SocketException {
        return delegate.getOOBInline();
    }

    public OutputStream getOutputStream() throws IOException {
        return delegate.getOutputStream();
    }

    public int getPort() {
        return delegate.getPort();
    }

    public synchronized int getReceiveBufferSize() throws SocketException {
        return delegate.getReceiveBufferSize();
    }

    public SocketAddress getRemoteSocketAddress() {
        return delegate.getRemoteSocketAddress();
    }

    public boolean getReuseAddress() throws SocketException {
        return delegate.getReuseAddress();
    }

    public synchronized int getSendBufferSize() throws SocketException {
        return delegate.getSendBufferSize();
    }

    public int getSoLinger() throws SocketException {
        return delegate.getSoLinger();
    }

    public synchronized int getSoTimeout() throws SocketException {
        return delegate.getSoTimeout();
    }

    public boolean getTcpNoDelay() throws SocketException {
        return delegate.getTcpNoDelay();
    }

    public int getTrafficClass() throws SocketException {
        return delegate.getTrafficClass();
    }

    public boolean isBound() {
        return delegate.isBound();
    }

    public boolean isClosed() {
        return delegate.isClosed();
    }

    public boolean isConnected() {
        return delegate.isConnected();
    }

    public boolean isInputShutdown() {
        return delegate.isInputShutdown();
    }

    public boolean isOutputShutdown() {
        return delegate.isOutputShutdown();
    }

    /**
     * The delegate sends only the lowest eight bits of data.
     */
    public void sendUrgentData(int data) throws IOException {
        delegate.sendUrgentData(data);
    }

    public void setKeepAlive(boolean keepAlive) throws SocketException {
        delegate.setKeepAlive(keepAlive);
    }

    public void setOOBInline(boolean oobinline) throws SocketException {
        delegate.setOOBInline(oobinline);
    }

    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
        delegate.setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    public synchronized void setReceiveBufferSize(int size) throws SocketException {
        delegate.setReceiveBufferSize(size);
    }

    public void setReuseAddress(boolean reuse) throws SocketException {
        delegate.setReuseAddress(reuse);
    }

    public synchronized void setSendBufferSize(int size) throws SocketException {
        delegate.setSendBufferSize(size);
    }

    public void setSoLinger(boolean on, int timeout) throws SocketException {
        delegate.setSoLinger(on, timeout);
    }

    public synchronized void setSoTimeout(int timeout) throws SocketException {
        delegate.setSoTimeout(timeout);
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
        delegate.setTcpNoDelay(on);
    }

    /**
     * The delegate rejects values outside 0 to 255.
     */
    public void setTrafficClass(int value) throws SocketException {
        delegate.setTrafficClass(value);
    }

    public void shutdownInput() throws IOException {
        delegate.shutdownInput();
    }

    public void shutdownOutput() throws IOException {
        delegate.shutdownOutput();
    }

    /**
     * Returns the delegate's description, so logs show the wrapped socket's addresses and state.
     */
    public String toString() {
        return delegate.toString();
    }

}
