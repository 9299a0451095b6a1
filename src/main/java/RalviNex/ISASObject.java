/*
 * Declares what every node of the tree offers: its ID and sequence number, links to the next,
 * previous and parent node for walking the tree, refresh, size and state, a check on an operation
 * code, a notification hook, and two ways to act on a node: processCommand for an incoming network
 * packet and fireOperation for an OperationDetails request.
 */
package RalviNex;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.Operations.OperationDetails;

import Services.NetworkDataPacket;

import java.io.IOException;

/**
 * An object of the kernel's tree: kernel, server, adapter and the devices under it.
 */
public interface ISASObject
{
    short getID();

    short getSeqNum();

    ISASObject next();

    ISASObject previous();

    ISASObject parent();

    boolean refresh() throws VKNotRespondingException, VKOperationFailedException;

    long getSize();

    short getState();

    boolean isOperationAllowed(byte oper) throws IllegalArgumentException;

    void notifyMethod(Object notifyObject);

    int processCommand(NetworkDataPacket nwDataPack) throws IOException, VKInvalidOperationException, VivaldiFrameworkProtocolErrorException;

    int fireOperation(OperationDetails operObj) throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException;
}
