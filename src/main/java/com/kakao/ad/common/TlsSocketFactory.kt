/*
 * Wraps the default TLS socket factory so that every socket created through any createSocket
 * overload has its enabled protocols set to TLSv1.1 and TLSv1.2. Cipher suite queries pass
 * straight through to the wrapped factory, and each overload delegates with the same arguments
 * before the protocol list is applied.
 */
package com.kakao.ad.common

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

internal object TlsSocketFactory : SSLSocketFactory() {

    /**
     * Passing null key managers, trust managers and random source makes the context use the
     * platform defaults.
     */
    private val factory = SSLContext.getInstance("TLS").also {
        it.init(null, null, null)
    }.socketFactory

    override fun getDefaultCipherSuites(): Array<String> = factory.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = factory.supportedCipherSuites

    @Throws(IOException::class)
    override fun createSocket(): Socket? {
        // Even an unconnected socket gets the protocol list, so it is in place before a later
        // connect and handshake.
        return enableTls(factory.createSocket())
    }

    @Throws(IOException::class)
    override fun createSocket(
        s: Socket,
        host: String,
        port: Int,
        autoClose: Boolean
    ): Socket? {
        // This overload layers TLS over the existing socket s; autoClose decides whether closing
        // the TLS socket also closes s.
        return enableTls(factory.createSocket(s, host, port, autoClose))
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket? {
        return enableTls(factory.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(
        host: String,
        port: Int,
        localHost: InetAddress,
        localPort: Int
    ): Socket? {
        return enableTls(factory.createSocket(host, port, localHost, localPort))
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket? {
        return enableTls(factory.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int
    ): Socket? {
        return enableTls(factory.createSocket(address, port, localAddress, localPort))
    }

    /**
     * Only SSLSocket instances are changed; a null or plain socket is returned as it came. The
     * list replaces whatever protocols the platform enabled by default.
     */
    private fun enableTls(socket: Socket?): Socket? {
        if (socket != null && socket is SSLSocket) {
            socket.enabledProtocols = arrayOf("TLSv1.1", "TLSv1.2")
        }
        return socket
    }
}
