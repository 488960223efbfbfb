/*
 * Opens a TCP socket on a helper thread and waits for it with a time limit, then hands out reader
 * and writer wrappers around that socket. The constructor polls the helper every POLL_DELAY
 * milliseconds until it reports a socket, reports an IOException, or the counted time passes
 * delay. The same delay then becomes the socket's read timeout, and close() shuts the socket under
 * every wrapper.
 */
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.net.Socket;

public class Connection {
    protected String host;
    protected int port;
    protected Socket s;
    protected BufferedInputStream bins;
    protected final int POLL_DELAY = 100;
    /**
     * Set only in the constructor once the socket and buffered stream are ready; the getters wait
     * on it.
     */
    protected boolean successfull = false;

    public Connection(String host, int port, int delay, ThreadGroup tg)
            throws InterruptedIOException, IOException {
        SocketThread st = new SocketThread(host, port, tg);
        st.start();

        // timer counts sleep time, not wall time: with delay 250 the helper is checked at 0, 100
        // and 200, timer reaches 300 and the timeout is thrown; with delay 0 there is still one
        // check and one sleep.
        int timer = 0;
        do {
            if (st.isConnected()) {
                s = st.getSocket();
                // The connect delay is reused as the read timeout, so a blocked read ends with
                // SocketTimeoutException after that many milliseconds.
                s.setSoTimeout(delay);
                bins = new BufferedInputStream(s.getInputStream());
                successfull = true;
                return;
            }

            if (st.isError()) {
                // The helper's own IOException, such as an unknown host, reaches the caller
                // unchanged.
                throw st.getException();
            }

            try {
                Thread.sleep(POLL_DELAY);
            }
            catch (InterruptedException ie) {
                System.out.println("Interrupted");
            }
            // An interrupted sleep still counts as a full POLL_DELAY.
            timer += POLL_DELAY;
        }
        while (timer <= delay);
        throw new InterruptedIOException("Timeout while connecting");
    }

    public synchronized DataInputStream getDataStream() throws IOException {
        while(!successfull) {
            try {
                wait();
            }
            catch(InterruptedException e) {
                System.out.println("Interupted");
            }
        }
        notify();
        return new DataInputStream(bins);
    }

    public synchronized PrintStream getPrintStream() throws IOException {
        while(!successfull) {
            try {
                wait();
            }
            catch(InterruptedException e) {
                System.out.println("Interupted");
            }
        }
        notify();
        // HTTP and FTP end their lines with CR LF, whatever the platform's line separator
        return new PrintStream(s.getOutputStream()) {
            @Override
            public void println(String x) {
                print(x + "\r\n");
            }

            @Override
            public void println() {
                print("\r\n");
            }
        };
    }


    public synchronized BufferedReader getBufferedReader()throws IOException{
        while(!successfull) {
            try {
                wait();
            }
            catch(InterruptedException e) {
                System.out.println("Interupted");
            }
        }
        notify();
        return new BufferedReader(new InputStreamReader(bins));
    }


    public void close() {
        try{
            s.close();
        }
        catch(IOException ioe) {
            System.out.println("Can't close connection");
        }
    }

    public synchronized InputStreamReader getInputStreamReader()throws IOException{
        while(!successfull) {
            try {
                wait();
            }
            catch(InterruptedException e) {
                System.out.println("Interupted");
            }
        }
        notify();
        // Unlike the other getters, this wraps the socket's stream directly rather than bins.
        return new InputStreamReader(s.getInputStream());
    }

    class SocketThread extends Thread {
        /**
         * volatile so the polling thread sees the socket as soon as run() stores it.
         */
        private volatile Socket m_connection = null;
        private String m_host = null;
        private int m_port = 0;
        private IOException m_exception = null;

        public SocketThread(String host, int port, ThreadGroup tg) {
            super(tg, "Connection Thread");
            m_host = host;
            m_port = port;
        }

        @Override
        public void run() {
            Socket sock = null;
            try{
                // A runtime exception from the Socket constructor, such as an out-of-range port,
                // is not caught, so neither flag is set and the caller ends with its timeout.
                sock = new Socket(m_host, m_port);
            }
            catch(IOException ioe) {
                m_exception = ioe;
                return;
            }
            m_connection = sock;
        }

        public boolean isConnected() {
            if(m_connection == null) {
                return false;
            }
            else {
                return true;
            }
        }

        public boolean isError() {
            if(m_exception == null) {
                return false;
            }
            else {
                return true;
            }
        }

        public Socket getSocket() {
            return m_connection;
        }

        public IOException getException() {
            return m_exception;
        }
    }
}
