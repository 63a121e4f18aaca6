#include "EcatDataSocket.h"

EcatDataSocket::EcatDataSocket()
{
	[!CHANNEL_ARRAY_BLOCK]
}

int EcatDataSocket::channel(int ch, int joint) const
{
	return _channels[ch][joint];
}
