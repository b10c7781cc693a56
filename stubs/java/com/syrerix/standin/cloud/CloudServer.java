/*
 * Stand-in: a small working replacement of the app's cloud server (REST under app/api/, the pay,
 * stats and error-log paths, multipart uploads and the files they keep, and the WebSocket at
 * app/api/webSocket?token=...), run on 127.0.0.1 for the app's runs and tests. The real server
 * cannot be had here. Its state lives in memory (CloudApi); this class is the HTTP and WebSocket
 * transport, on Netty.
 *
 * Start: java com.syrerix.standin.cloud.CloudServer <port> [relayHost:tcpPort:managePort]
 * or in-process: new CloudServer().start(0) (0 = a free port), getPort(), api(), stop().
 */
package com.syrerix.standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.util.AttributeKey;

public final class CloudServer {
    static final String WS_PATH = "app/api/webSocket";
    private static final AttributeKey<WebSocketServerHandshaker> HANDSHAKER = AttributeKey.valueOf("cloud.handshaker");
    private static final AttributeKey<String> USER = AttributeKey.valueOf("cloud.user");

    private final CloudApi api = new CloudApi(this);
    private final Map<String, Set<Channel>> sockets = new ConcurrentHashMap<>();
    private EventLoopGroup boss;
    private EventLoopGroup workers;
    private Channel serverChannel;
    private int port;

    /** One request as the handlers see it: query and form fields, a JSON body, files, the token. */
    static final class Req {
        String method;
        String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        JsonElement body;
        String token;
        CloudApi.User user;
        final List<CloudApi.StoredFile> files = new ArrayList<>();

        String q(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        JsonObject json() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CloudServer server = new CloudServer();
        if (args.length > 1) {
            String[] relay = args[1].split(":");
            server.api().setRelay(relay[0], Integer.parseInt(relay[1]), Integer.parseInt(relay[2]));
        }
        server.start(port);
        System.out.println("[cloud] listening on http://127.0.0.1:" + server.getPort() + "/ (WebSocket ws://127.0.0.1:"
                + server.getPort() + "/" + WS_PATH + "?token=...)");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        server.serverChannel.closeFuture().sync();
    }

    public CloudApi api() {
        return api;
    }

    public int getPort() {
        return port;
    }

    /** The base URL every host setting of the app points at: http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public synchronized CloudServer start(int wantedPort) throws InterruptedException {
        if (serverChannel != null) return this;
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup(2);
        ServerBootstrap bootstrap = new ServerBootstrap().group(boss, workers)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(64 << 20), new Handler());
                    }
                });
        serverChannel = bootstrap.bind("127.0.0.1", wantedPort).sync().channel();
        port = ((InetSocketAddress) serverChannel.localAddress()).getPort();
        return this;
    }

    public synchronized void stop() {
        if (serverChannel == null) return;
        serverChannel.close().syncUninterruptibly();
        serverChannel = null;
        for (Set<Channel> set : sockets.values()) for (Channel ch : set) ch.close();
        sockets.clear();
        boss.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        workers.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        api.shutdown();
    }

    /** Sends one JSON message to every open WebSocket of the user; returns how many got it. */
    int push(String userId, JsonObject message) {
        Set<Channel> set = sockets.get(userId);
        if (set == null) return 0;
        int sent = 0;
        for (Channel ch : set) {
            if (ch.isActive()) {
                ch.writeAndFlush(new TextWebSocketFrame(message.toString()));
                sent++;
            }
        }
        return sent;
    }

    /** Open WebSockets of a user (tests wait on this before they expect pushes). */
    public int socketCount(String userId) {
        Set<Channel> set = sockets.get(userId);
        return set == null ? 0 : (int) set.stream().filter(Channel::isActive).count();
    }

    private final class Handler extends SimpleChannelInboundHandler<Object> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
            if (msg instanceof FullHttpRequest) {
                http(ctx, (FullHttpRequest) msg);
            } else if (msg instanceof WebSocketFrame) {
                frame(ctx, (WebSocketFrame) msg);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            System.out.println("[cloud] connection error: " + cause);
            ctx.close();
        }
    }

    private void http(ChannelHandlerContext ctx, FullHttpRequest request) {
        QueryStringDecoder decoder = new QueryStringDecoder(request.uri());
        Req req = new Req();
        req.method = request.method().name();
        req.path = decoder.path().replaceFirst("^/+", "");
        req.params.putAll(decoder.parameters());
        req.token = request.headers().get(HttpHeaderNames.AUTHORIZATION);
        if (req.path.equals(WS_PATH) && request.headers().containsValue(HttpHeaderNames.UPGRADE, HttpHeaderValues.WEBSOCKET, true)) {
            upgrade(ctx, request, req.q("token"));
            return;
        }
        String type = request.headers().get(HttpHeaderNames.CONTENT_TYPE, "");
        try {
            if (request.method() == HttpMethod.POST && (type.startsWith("multipart/") || type.startsWith("application/x-www-form-urlencoded"))) {
                HttpPostRequestDecoder form = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request);
                try {
                    for (InterfaceHttpData data : form.getBodyHttpDatas()) {
                        if (data instanceof FileUpload) {
                            FileUpload upload = (FileUpload) data;
                            req.files.add(new CloudApi.StoredFile(null, upload.getFilename(), upload.getContentType(), upload.get()));
                        } else if (data instanceof Attribute) {
                            req.params.computeIfAbsent(data.getName(), k -> new ArrayList<>()).add(((Attribute) data).getValue());
                        }
                    }
                } finally {
                    form.destroy();
                }
            } else if (request.content().isReadable()) {
                String text = request.content().toString(StandardCharsets.UTF_8).trim();
                if (text.startsWith("{") || text.startsWith("[")) req.body = JsonParser.parseString(text);
            }
        } catch (Exception e) {
            respond(ctx, request, HttpResponseStatus.BAD_REQUEST, "application/json; charset=UTF-8",
                    ("{\"code\":400,\"message\":\"bad request: " + e.getMessage().replace('"', '\'') + "\"}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        CloudApi.StoredFile file = api.file(req.path);
        if (file != null && req.method.equals("GET")) {
            respond(ctx, request, HttpResponseStatus.OK, file.contentType, file.bytes);
            return;
        }
        String page = api.page(req);
        if (page != null) {
            respond(ctx, request, HttpResponseStatus.OK, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply = api.handle(req);
        if (reply == null) {
            respond(ctx, request, HttpResponseStatus.NOT_FOUND, "application/json; charset=UTF-8",
                    "{\"code\":404,\"message\":\"no such path\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            respond(ctx, request, HttpResponseStatus.OK, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void respond(ChannelHandlerContext ctx, FullHttpRequest request, HttpResponseStatus status, String type, byte[] body) {
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(body));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
        HttpUtil.setContentLength(response, body.length);
        boolean keepAlive = HttpUtil.isKeepAlive(request);
        HttpUtil.setKeepAlive(response, keepAlive);
        if (keepAlive) {
            ctx.writeAndFlush(response);
        } else {
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    private void upgrade(ChannelHandlerContext ctx, FullHttpRequest request, String token) {
        CloudApi.User user = api.userByToken(token);
        if (user == null) {
            respond(ctx, request, HttpResponseStatus.UNAUTHORIZED, "application/json; charset=UTF-8",
                    "{\"code\":1200,\"message\":\"未登录或登录已过期\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        WebSocketServerHandshakerFactory factory = new WebSocketServerHandshakerFactory(
                "ws://127.0.0.1:" + port + "/" + WS_PATH, null, true, 1 << 20);
        WebSocketServerHandshaker handshaker = factory.newHandshaker(request);
        if (handshaker == null) {
            WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
            return;
        }
        Channel ch = ctx.channel();
        ch.attr(HANDSHAKER).set(handshaker);
        ch.attr(USER).set(user.id);
        handshaker.handshake(ch, request).addListener(f -> {
            if (!f.isSuccess()) return;
            sockets.computeIfAbsent(user.id, k -> ConcurrentHashMap.newKeySet()).add(ch);
            ch.closeFuture().addListener(c -> {
                Set<Channel> set = sockets.get(user.id);
                if (set != null) set.remove(ch);
            });
        });
    }

    private void frame(ChannelHandlerContext ctx, WebSocketFrame frame) {
        Channel ch = ctx.channel();
        if (frame instanceof CloseWebSocketFrame) {
            WebSocketServerHandshaker handshaker = ch.attr(HANDSHAKER).get();
            if (handshaker != null) handshaker.close(ch, (CloseWebSocketFrame) frame.retain());
            else ch.close();
        } else if (frame instanceof PingWebSocketFrame) {
            ch.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
        } else if (frame instanceof TextWebSocketFrame) {
            String text = ((TextWebSocketFrame) frame).text().trim();
            // The app's heartbeat: once the account is gone the socket is closed instead of answered,
            // so the app reconnects and is refused.
            if (text.equals("ping")) {
                if (api.hasUser(ch.attr(USER).get())) {
                    JsonObject heart = new JsonObject();
                    heart.addProperty("wsType", "heart");
                    ch.writeAndFlush(new TextWebSocketFrame(heart.toString()));
                } else {
                    ch.close();
                }
            }
        }
    }
}
