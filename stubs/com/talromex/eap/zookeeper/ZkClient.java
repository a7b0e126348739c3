/*
 * Stand-in for the company framework's ZooKeeper client (com.talromex.eap, not served): the
 * calls this SDK makes, over the real ZooKeeper client, with node data as UTF-8 strings.
 */
package com.talromex.eap.zookeeper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;

public class ZkClient {

    private final ZooKeeper zooKeeper;

    public ZkClient(String connectString) {
        try {
            zooKeeper = new ZooKeeper(connectString, 30000, event -> { });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean exists(String path) throws KeeperException, InterruptedException {
        return zooKeeper.exists(path, false) != null;
    }

    public String get(String path) throws KeeperException, InterruptedException {
        byte[] data = zooKeeper.getData(path, false, null);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public void set(String path, String data) throws KeeperException, InterruptedException {
        zooKeeper.setData(path, data.getBytes(StandardCharsets.UTF_8), -1);
    }

    public List<String> getChildren(String path) throws KeeperException, InterruptedException {
        return zooKeeper.getChildren(path, false);
    }

    /**
     * Creates the node with the data; fails with NodeExistsException where the node is there already.
     */
    public void createPersistent(String path, String data) throws KeeperException, InterruptedException {
        zooKeeper.create(path, data.getBytes(StandardCharsets.UTF_8), ZooDefs.Ids.OPEN_ACL_UNSAFE,
                CreateMode.PERSISTENT);
    }
}
