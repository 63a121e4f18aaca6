#ifndef ECAT_DATA_SOCKET_H
#define ECAT_DATA_SOCKET_H

enum
{
	[!NUM_JOINT_DEF]
};

class EcatDataSocket
{
public:
	EcatDataSocket();
	int channel(int ch, int joint) const;

private:
	int _channels[2][NUM_JOINT];
};

#endif
