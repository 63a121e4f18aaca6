#ifndef ECAT_CONTROL_SOCKET_H
#define ECAT_CONTROL_SOCKET_H

class EcatControlSocket
{
public:
	virtual ~EcatControlSocket() {}
	virtual void update() = 0;
};

#endif
