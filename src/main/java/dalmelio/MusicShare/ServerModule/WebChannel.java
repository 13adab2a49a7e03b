/*
 * Serves one HTTP client connection by streaming a shared music file as the response. WebServer's
 * selector thread reads request bytes into this object's buffer and calls OnReceive, which parses
 * the request, looks up the target by id in Global.mMusicList, and answers 404, 206 with a byte
 * range, or 200 with the whole file. The header and file bytes are written from a newly started
 * thread through the private OnResponse overloads. The file overload reads 4096-byte chunks and
 * hands each one to the byte overload, which loops on the socket channel until the chunk is
 * written.
 */
package dalmelio.MusicShare.ServerModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

import dalmelio.MusicShare.DBManager.MusicItem;
import dalmelio.MusicShare.Utility.DBG;
import dalmelio.MusicShare.Utility.Global;
import dalmelio.MusicShare.Utility.HTTPAnalyzer;
import dalmelio.MusicShare.Utility.HTTPBuilder;
import dalmelio.MusicShare.Utility.IOUtility;

public class WebChannel {

    ///////////////////////////////////////////////////////////////
    // Members definitions
    private ByteBuffer mReaderBuffer = null;
    private SocketChannel mSocketChannel = null;
    private String mRemoteIP = null;



    ///////////////////////////////////////////////////////////////
    // Function definitions
    private WebChannel() {
        // Private constructor
    }

    public WebChannel(SocketChannel socketChannel) {
        // The server reads straight into this 4096-byte buffer, so one read holds at most that
        // many bytes.
        mReaderBuffer = ByteBuffer.allocate(WebServer.NETWORK_BUFFER_SIZE);
        mSocketChannel = socketChannel;
        Socket client = mSocketChannel.socket();
        // The remote IP stays null if the socket or its address is unavailable. WebServer tells
        // clients apart by this string.
        if(client != null) {
            InetAddress addr = client.getInetAddress();
            if(addr != null) {
                mRemoteIP = addr.getHostAddress();
            }
        }
    }




    private static void Log(String msg) {
        DBG.Log("[WebChannel]" + msg);
    }

    public ByteBuffer GetReaderBuffer() {
        return mReaderBuffer;
    }

    public String GetIP() {
        return mRemoteIP;
    }

    public void CloseChannel() {
        Log("CloseChannel called!");
        try {
            if(mRemoteIP != null) {
                Log("Client channel with IP: " + mRemoteIP + " has been closed successfully!");
            } else {
                Log("Client with invalid socket has been closed!");
            }

            // finishConnect completes a connection that is still being established before it is
            // closed. On a channel that is already connected it simply returns.
            mSocketChannel.finishConnect();
            Socket socket = mSocketChannel.socket();
            if(socket != null) {
                socket.close();
            }
            mSocketChannel.close();
            Log("Disconnected client: " + mRemoteIP);
        } catch (IOException e) {
            Log("IOException from CloseChannel: " + e.getMessage());
        }
    }

    public void OnReceive(byte[] bytes, int length) {
        Log("[WebChannel] Bytes from client " + mRemoteIP + ": " + length);
        // The analyzer is given the whole buffer array; length is only logged here.
        HTTPAnalyzer analyzer = new HTTPAnalyzer(bytes);
        analyzer.Analyze();

        if (!analyzer.IsSucceed()) {
            Log("Failed to parse HTTP!");
            return;
        }

        HTTPBuilder builder = new HTTPBuilder();
        String strFile = null;

        Iterator<MusicItem> iterator = Global.mMusicList.iterator();
        while (iterator.hasNext()) {
            MusicItem item = iterator.next();
            // The target is compared with each item's numeric id as text after one leading slash
            // is stripped. For example, /42 matches an item with mId 42, and the first match wins.
            String value = analyzer.GetHttpTarget();
            if(value.startsWith("/")) {
                value = value.substring(1, value.length());
            }

            if (String.valueOf(item.mId).equals(value)) {
                strFile = item.mFilePath;
                break;
            }
        }

        // Unknown ids and ids whose file no longer exists both get a 404 with zero body length,
        // written on this thread before the channel closes.
        if (strFile == null || !IOUtility.IsFileExist(strFile)) {
            Log("Requested file " + strFile + " doesn't exist!");
            builder.SetHttpVersion("1.1");
            builder.SetHttpCode(404);
            builder.SetHttpRemark("Not Found");
            builder.SetLength(0);
            byte[] buffer = builder.GetByBuffer();
            OnResponse(buffer, buffer.length);
            CloseChannel();
            return;
        }

        int fileSize = (int) IOUtility.GetFileLength(strFile);
        byte type = -1;
        String strContentType = null;
        if (strFile != null) {
            type = IOUtility.GetMediaType(strFile);
        }

        // Media type codes as returned by IOUtility.GetMediaType
        if (type == ContentType.TYPE_MP3) {
            strContentType = "audio/mp3";
        }
        else if (type == ContentType.TYPE_MP4) {
            strContentType = "video/mp4";
        }
        else if (type == ContentType.TYPE_MPG) {
            strContentType = "video/mpeg";
        }
        else if (type == ContentType.TYPE_WMV) {
            strContentType = "video/x-ms-wmv";
        }
        else {
            Log("Unexpected content type: " + type);
        }

        if(strContentType != null) {
            builder.AddHeader("Content-Type", strContentType);
        }

        Log("Requested File Path: " + strFile);

        final HTTPAnalyzer.ContentRange range = analyzer.GetRange();
        if (range != null) {
            Log("Partial response!");
            builder.SetHttpVersion("1.1");
            builder.SetHttpCode(206);
            builder.SetHttpRemark("Partial content");

            // A positive end index keeps the requested range. For a 1000-byte file, start 0 and
            // end 499 give Content-Range bytes 0-499/1000 and a length of 500.
            if(range.EndIndex > 0) {
                String value = "bytes " + range.StartIndex + "-" + range.EndIndex + "/" + fileSize;
                builder.AddHeader("Content-Range", value);
                builder.SetLength(range.EndIndex - range.StartIndex + 1);
            } else {
                // Otherwise the range runs to the last byte: start 100 on a 1000-byte file gives
                // bytes 100-999/1000 and a length of 900. EndIndex is written back because the
                // sending thread uses it, and an end index of 0 also takes this path.
                range.EndIndex = fileSize - 1;
                range.FullSize = fileSize;
                String value = "bytes " + range.StartIndex + "-" + (fileSize - 1) + "/" + fileSize;
                builder.AddHeader("Content-Range", value);
                builder.SetLength(range.FullSize - range.StartIndex);
            }

            final String fileToSend = strFile;
            // Sending runs on its own thread so the selector thread returns at once. After the
            // range is written, the manager removes every listed channel from this IP, which also
            // closes this one.
            new Thread() {
                @Override
                public void run() {
                    byte[] buffer = builder.GetByBuffer();
                    OnResponse(buffer, buffer.length);
                    OnResponse(fileToSend, range.StartIndex, range.EndIndex - range.StartIndex + 1);
                    if(Global.mWebServerManager != null) {
                        Global.mWebServerManager.RemoveClient(WebChannel.this);
                    } else {
                        Log("Sync Caution: tried to use null Global.mWebServerManager!");
                    }
                }
            }.start();
        } else {
            Log("Full response!");
            builder.SetHttpVersion("1.1");
            builder.SetHttpCode(200);
            builder.SetHttpRemark("OK");
            // Only the full response announces that byte ranges are accepted.
            builder.AddHeader("Accept-Ranges", "bytes");
            builder.SetLength((int) IOUtility.GetFileLength(strFile));

            final String respFile = strFile;
            // The header is built on this thread before the sender starts. This path closes the
            // channel directly instead of going through the manager.
            final byte[] responseBuffer = builder.GetByBuffer();
            Log(new String(responseBuffer));
            new Thread() {
                @Override
                public void run() {
                    OnResponse(responseBuffer, responseBuffer.length);
                    OnResponse(respFile);
                    CloseChannel();
                }
            }.start();
        }
    }

    private int OnResponse(String path) {
        // Sends the whole file: offset 0 and the file's current length.
        return OnResponse(path, 0, (int)IOUtility.GetFileLength(path));
    }

    private int OnResponse(String path, int offset, int length) {
        //  파일객체 생성
        File file = new File(path);

        int currentByte = 0;
        int totalLength = 0;
        // A negative length is clamped to 0. The first read then asks for 0 bytes, nothing is
        // sent, and the method returns 0.
        int fileSize = Math.max(length, 0);

        byte[] buffer = new byte[4096];

        //  입력스트림
        FileInputStream inFile;
        try {
            inFile = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log("Error from ReadFile: Cannot find \"" + path + "\"");
            return -1;
        }

        if(offset > 0) {
            try {
                inFile.skip(offset);
            } catch (Exception e) {
                Log("Error while skipping file's offset: " + e.getMessage());
                try {
                    inFile.close();
                } catch (Exception e2) {
                    Log("Error from ReadFile: Cannot close file" + path + "\"");
                    return -1;
                }
            }
        }

        while (true) {
            try {
                //  버퍼크기 만큼, 보낼 길이를 넘지 않게 읽어온다. (*버퍼 Size... 1K(1024byte), 2k(2048byte), 4k(4096byte) ...)
                currentByte = inFile.read(buffer, 0, Math.min(4096, fileSize - totalLength));
                if (currentByte > 0) {
                    int sentSize = OnResponse(buffer, 0, currentByte);
                    // A short write aborts the transfer with -1. The byte overload has already
                    // closed the channel if the socket reported a negative count.
                    if (currentByte != sentSize) {
                        Log("Failed to send all data " + totalLength + "/" + fileSize);
                        inFile.close();
                        totalLength = -1;
                        break;
                    }
                }
            } catch (IOException e) {
                Log("Error from ReadFile: Cannot read file" + path + "\"");
                if (inFile != null) {
                    try {
                        inFile.close ();
                    } catch(IOException exception) {
                        Log("Exception occurred while closing file.");
                        totalLength = -1;
                        break;
                    }
                }
                totalLength = -1;
                break;
            }

            // A read of 0 or -1, such as end of file before length bytes, falls through to the
            // close and the size check, which turns the shortfall into -1.
            if (currentByte > 0) {
                //  현재까지 읽은 바이트 (결국에는 보낼 길이가 된다.)
                totalLength += currentByte;

                if(totalLength < fileSize) {
                    continue;
                }
            }


            //  입력스트림을 닫는다.
            try {
                inFile.close ();
            } catch (Exception e) {
                Log("Error from ReadFile: Cannot close file" + path + "\"");
                totalLength = -1;
                break;
            }

            //  예상치 못한 size 가 읽힌경우...
            if (totalLength != fileSize) {
                Log("Buffer size checksum error!");
                totalLength = -1;
                break;
            }

            //  정상적으로 모든 읽기가 완료되었다면...
            break;
        }
        return totalLength;
    }


    private int OnResponse(byte[] bytes, int length) {
        return OnResponse(bytes, 0, length);
    }


    private int OnResponse(byte[] bytes, int offset, int length) {
        // Wraps the caller's array without copying. The non-blocking channel may accept part of
        // the data, or none of it, on each write, so the loop retries until the wrapped region is
        // drained.
        ByteBuffer writeBuffer = ByteBuffer.wrap(bytes, offset, length);
        int writeTotalSize = 0;
        int retValue = 0;
        try {
            // With a length of 0 the loop never runs and the method returns -1.
            while(writeBuffer.hasRemaining()) {
                retValue = mSocketChannel.write(writeBuffer);

                if(retValue < 0) {
                    Log("Error on sending buffer to client: " + mRemoteIP);
                    CloseChannel();
                    return -1;
                }

                writeTotalSize += retValue;

                // Success returns length; every other exit returns -1.
                if(writeTotalSize == length) {
                    return writeTotalSize;
                }

                if(writeTotalSize > length) {
                    Log("Total size error!");
                    break;
                }
            }
        } catch (Exception e) {
            Log("Exception on sending buffer to client: " + e.getMessage());
        }
        return -1;
    }


}
